/*
 * A YAML configuration that reads and writes its file as UTF-8 instead of the platform default
 * charset, and loads the given file as soon as it is constructed. A failed load does not escape
 * the constructor. Instead, it prints guidance to standard output and sets the static
 * FileManager.falseGeneration flag, then returns normally.
 */
package de.ZenreVo.FriendsSpigot.Utilities;

import com.google.common.base.Charsets;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.commons.lang.Validate;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

class UTF8YamlConfiguration extends YamlConfiguration {

	public UTF8YamlConfiguration(final File file) {
		// First load
		// It is possible that the Person who edited the file made a major mistake. Handle it:
		try {
			// Any exception is caught here, including YAML syntax errors reported as
			// InvalidConfigurationException, so construction always completes.
			load(file);
		} catch (final Exception ex) {
			System.out.println("Friends | --------------------------------------------------");
			System.out.println("Friends |");
			System.out.println("Friends | It seems like you made a major mistake editing your " + file.getName() +" :(");
			System.out.println("Friends | This error often idicates a missing ' (quotationmark) or : (colon) somewhere..");
			System.out.println("Friends | ");
			System.out.println("Friends | If you cannot find the error, you have to delete your " + file.getName() +" entirely to gerneate a freshly new one");
			System.out.println("Friends | I am sorry. Friends will get disabled to avoid ingame crashes.");
			System.out.println("Friends |");
			System.out.println("Friends | --------------------------------------------------");
			FileManager.falseGeneration = true;
		}
	}

	@Override
	public void save(final File file) throws IOException {
		Validate.notNull(file, "File cannot be null");
		// Missing parent folders are created first so that writing to a fresh path does not fail.
		Files.createParentDirs(file);
		final String data = saveToString();
		final Writer writer = new OutputStreamWriter(new FileOutputStream(file), Charsets.UTF_8);
		try {
			writer.write(data);
		} finally {
			// Closing in finally releases the file handle even when write throws.
			writer.close();
		}
	}

	@Override
	public void load(final File file) throws FileNotFoundException, IOException, InvalidConfigurationException {
		Validate.notNull(file, "File cannot be null");
		// A missing file counts as empty: nothing is loaded and nothing is thrown, so the
		// constructor's message appears only for files that exist but cannot be read or parsed.
		if (file.exists()) {
			load(new InputStreamReader(new FileInputStream(file), Charsets.UTF_8));
		}
	}
}
