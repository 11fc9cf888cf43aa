/*
 * Holds a path as a queue of segments split by PathUtils.splitPath, with a flag for a leading
 * separator; polling consumes from the front and clears the flag.
 */
package filetree;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

import app.util.PathUtils;

public class PathSegments implements Iterable<String> {

	private LinkedList<String> segments = new LinkedList<String>();
	private final char separator;
	private boolean absolute;
	
	public PathSegments(String path) {
		this(path, File.separatorChar);
	}

	public PathSegments(String path, char separatorChar) {
		this.separator = separatorChar;
		this.absolute = path.startsWith(String.valueOf(separatorChar));
		String[] segmentArray = PathUtils.splitPath(path);
		for(int i = 0; i < segmentArray.length; i++) {
			this.segments.offer(segmentArray[i]);
		}
	}

	public String pollSegment() {
		this.absolute = false;
		return this.segments.poll();
	}

	public Iterator<String> iterator() {
		return this.segments.iterator();
	}
	
	/**
	 * Returns false untouched when only one side is absolute; otherwise clears the flag and drops
	 * leading segments equal to other's, so [a, b, c] against [a, b, x] leaves [c] and returns
	 * true.
	 */
	public boolean stripCommonPrefix(PathSegments other) {
		boolean updated = false;
		
		if (this.absolute != other.isAbsolute()) {
			return false;
		}
		if (this.absolute) {
			this.absolute = false;
			updated = true;
		}
		for (Iterator<String> iterator = other.iterator(); iterator.hasNext();) {
			String otherSeg = iterator.next();
			if (otherSeg.equals(this.segments.peek())) {
				this.pollSegment();
				updated = true;
			} else {
				break;
			}
		}
		return updated;
	}
	
	public boolean isAbsolute() {
		return this.absolute;
	}
}
