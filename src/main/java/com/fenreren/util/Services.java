package com.fenreren.util;

import com.tools.util.ObjectList;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

public class Services {

	/**
	 * Reads every resource named file on the class path. The value of key in each is a comma
	 * separated list of suffixes, and each suffix appended to base names a class to instantiate.
	 */
	public static ObjectList load(String base, String file, String key) {
		ObjectList list = new ObjectList();
		try {
			ClassLoader loader = Services.class.getClassLoader();
			Enumeration<URL> urls = loader.getResources(file);
			while (urls.hasMoreElements()) {
				Properties p = new Properties();
				try (InputStream in = urls.nextElement().openStream()) {
					p.load(in);
				}
				String value = p.getProperty(key);
				if (value == null)
					continue;
				for (String suffix : value.split(",")) {
					if (!suffix.trim().isEmpty())
						list.add(loader.loadClass(base + suffix.trim()).getDeclaredConstructor().newInstance());
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot load the services of " + file, e);
		}
		return list;
	}
}
