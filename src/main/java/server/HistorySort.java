/*
 * Orders HistoryItem objects by parsed At date, oldest first when ascending and newest first
 * otherwise, by swapping the compared arguments.
 */
package server;

import java.util.Comparator;

public class HistorySort implements Comparator<HistoryItem>{
	
	boolean ASC = true;
	
	public HistorySort(boolean asc) {
		ASC = asc;
	}

	@Override
	public int compare(HistoryItem obj1, HistoryItem obj2) {
		// FOR ASCENDING ORDER
		if(ASC)
			return ( obj1.GetAtAsDate().compareTo(obj2.GetAtAsDate()));
		else
			return ( obj2.GetAtAsDate().compareTo(obj1.GetAtAsDate()));
			
    }
}
