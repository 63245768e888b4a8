/*
 * Sorts FileInfo entries with directories before files, and entries of the same kind by Name in
 * case-sensitive String order.
 */
package valnorio.dailyyoga.chest;

import java.util.Comparator;

public class FileComparator implements Comparator<FileInfo>{

	@Override
	public int compare(FileInfo lhs, FileInfo rhs) {
		if(lhs.IsDirectory&&!rhs.IsDirectory){
			return -1000;
		}else if(!lhs.IsDirectory&&rhs.IsDirectory){
			return 1000;
		}else{
			return lhs.Name.compareTo(rhs.Name);
		}
	}
	

}
