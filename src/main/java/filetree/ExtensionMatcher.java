package filetree;

import java.util.List;

/**
 * FilterSpec checks a FileFilter against this interface with instanceof and, on a match, also uses
 * it as the extension matcher.
 */
public interface ExtensionMatcher {
	/**
	 * Get the list of extensions in this matcher.
	 * @return a read-only list of extensions.
	 */
	public List<String> getExtensions();
	/**
	 * Strip the specified extension.
	 * @param extensionIndex the index of the extension; an index out of range leaves the name unchanged.
	 * @param originalName the name
	 * @return processed result
	 */
	public String stripExtension(int extensionIndex, String originalName);
	/**
	 * Get the case flag of this filter.
	 * @return the case flag
	 */
	public boolean isCaseSensitive();
	/**
	 * Find the index of the extension in this filter. 
	 * @param name the file name or pattern to check
	 * @return the matching index in the list, or -1 if not found. 
	 */
	public int findExtension(String name);
}
