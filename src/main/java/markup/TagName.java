/*
 * Interns tag names lowercased in the English locale in a static map, so names differing only in
 * case share one instance and compare equal by identity.
 */
package markup;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class TagName {

	private static Map<String, TagName> cache = new HashMap<String, TagName>();
	private final String name;

	private TagName(String name) { 
		this.name = name;
	}
	
	public static TagName intern(String name) {
		String lcname = name.toLowerCase(Locale.ENGLISH);
		if (cache.containsKey(lcname) == false) {
			cache.put(lcname, new TagName(lcname));
		}
		return cache.get(lcname);
	}
	
	@Override
	public String toString() {
		return name;
	}
}
