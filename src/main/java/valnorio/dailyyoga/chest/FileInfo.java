package valnorio.dailyyoga.chest;

/**
 * A file or folder as FileComparator orders it.
 */
public class FileInfo {
	public String Name;
	public boolean IsDirectory;
}
