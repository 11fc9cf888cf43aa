/*
 * Pairs an optional FileFilter, used to limit directory listings, with an optional
 * ExtensionMatcher, used to match and strip name extensions. The type constructor builds only an
 * ExtensionFilter and leaves the FileFilter null, while the FileFilter constructor reuses the
 * given filter as the matcher when it also implements ExtensionMatcher.
 */
package filetree;

import java.io.FileFilter;
import java.util.Collections;
import java.util.Locale;

public class FilterSpec {
	private final FileFilter fileFilter;
	private final ExtensionMatcher extensionFilter;
	
	/**
	 * Only the two listed types are accepted; any other value throws IllegalArgumentException.
	 */
	public FilterSpec(int type, String ... extensions) {
		switch(type) {
		case 65536: // extension filter, case flag cleared
			this.fileFilter = null;
			this.extensionFilter = new ExtensionFilter(false, extensions);
			break;
		case 131072: // extension filter, case flag set
			this.fileFilter = null;
			this.extensionFilter = new ExtensionFilter(true, extensions);
			break;
		default:
			throw new IllegalArgumentException("no such a type");
		}
	}

	public FilterSpec(FileFilter fileFilter) {
		if (fileFilter instanceof ExtensionMatcher) {
			this.fileFilter = fileFilter;
			this.extensionFilter = (ExtensionMatcher)fileFilter;
		} else {
			this.fileFilter = fileFilter;
			this.extensionFilter = null;
		}
	}
	


	public ExtensionMatcher getExtensionFilter() {
		return extensionFilter;
	}
	
	public FileFilter getFileFilter() {
		return fileFilter;
	}

	/**
	 * Extensions are held without the leading dot, which matching adds; an empty list is refused.
	 */
	public static class ExtensionFilter implements ExtensionMatcher {
		private final String[] extensions;
		private final boolean caseSensitive;
		
		public ExtensionFilter(boolean caseSensitive, String ... extensions) {
			if (extensions.length == 0) {
				throw new IllegalArgumentException("JavaExtensionFilter requires at least one args");
			}
			this.extensions = extensions;
			this.caseSensitive = caseSensitive;
		}
	
		public java.util.List<String> getExtensions() {
			java.util.ArrayList<String> list = new java.util.ArrayList<String>();
			for (int i = 0; i < size(); i++) {
				list.add(getExtension(i));
			}
			return Collections.unmodifiableList(list);
		}
	
		/**
		 * Cuts at the last occurrence of the dot and extension anywhere in the name, not only at
		 * the end: with extension txt, a.txt.bak becomes a and readme stays unchanged. The
		 * case-insensitive branch searches lowercased copies in the English locale.
		 */
		public String stripExtension(int i,
				String name) {
			if (i < 0 || i >= extensions.length) {
				;
			} else {
				String e = getExtension(i);
				int pos;
				if (!caseSensitive) {
					pos =  name.toLowerCase(Locale.ENGLISH)
							.lastIndexOf("." + e.toLowerCase(Locale.ENGLISH));
				} else {
					pos = name.lastIndexOf("." + e);
				}
				if (pos >= 0) {
					name = name.substring(0, pos);
				}
			}
			return name;
			
		}
	
		@Override
		public boolean isCaseSensitive() {
			return this.caseSensitive;
		}

		@Override
		public int findExtension(String name) {
			return this.matchExtensionIndex(name);
		}
		
		/**
		 * Returns the index of the first extension the name ends with.
		 * @param name the name to be matched
		 * @return the matched index of extension specified in the constructor,
		 * or -1 if the file is not acceptable.
		 */
		protected int matchExtensionIndex(String name) {
			// Tries extensions in order and returns the first hit, so with txt and TXT in a
			// case-insensitive filter, a.TXT gives 0. Null entries are skipped, and a name exactly
			// one character longer than the extension, such as .txt, is not matched.
			for (int i = 0; i < this.extensions.length; i++) {
				final int pos; 
				if (this.extensions[i] == null) {
					continue;
				} else if (name.length() == this.extensions[i].length() + 1) {
					// a name that is only "." + extension does not match it
					continue;
				} else if (!this.caseSensitive) {
					pos = name.toLowerCase(Locale.ENGLISH)
							.endsWith("." + this.extensions[i].toLowerCase(Locale.ENGLISH))
							? i : -1;
				} else {
					pos = name.endsWith("." + this.extensions[i]) ? i : -1;
				}
				
				if (pos >= 0) {
					return pos;
				}
			}
			return -1;
		}
	
		public String getExtension(int index) {
			if (index < 0 || index >= this.extensions.length) {
				// TODO raises IndexOutOfBoundsException?
				return "";
			}
			return this.extensions[index];
		}
	
		public int size() {
			return this.extensions.length;
		}
	
	}

}
