/*
 * Models one history entry received from the server and binds it to a list-row view. The static
 * helpers work on lists of entries. They filter by the type derived from the Type string, find the
 * highest ID and sort by the parsed At date. They also merge new stalker and unlock entries keyed
 * by SearchItemID and split them into inserts and updates against an existing list. UpdateSource
 * copies fields from a newer entry and then redraws the view stored in _View.
 */
package server;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.find_my_caller.R;

import common.AppModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class HistoryItem {

	public static enum ItemType{
		STALKER, UNLOCK, HISTORY
	}

	public long ID;
	public String FirstName;
	public String LastName;
	
	public String From;
	public String To;
	public String Type;
	public String ProfilePicture;
	
	/**
	 * Parsed by GetAtAsDate with AppModel.DATE_THREE_FORMAT; empty or unparsable text falls back
	 * to a fixed date.
	 */
	public String At; //Date 
	public boolean IsLocked;
	
	/**
	 * Key the merge helpers match entries by, rather than ID.
	 */
	public long SearchItemID;
	public String Country;
	public String CountryCode;
	
	
	/**
	 * Row view this item is bound to, kept as Object and cast to View in RefreshUI; null means
	 * there is nothing to refresh.
	 */
	public Object _View = null;
	
	/**
	 * Decodes the Base64 ProfilePicture on every call; an empty picture or a decode error gives
	 * null, and the error is reported through AppModel.
	 */
	public Bitmap GetImage(){	
		Bitmap b = null;
		try{
			if(!AppModel.IsNullOrEmpty(ProfilePicture)){
				b = AppModel.ConvertBase64StringToBitmap(ProfilePicture);
			}
        }catch(Exception e){
        	AppModel.ApplicationError(e, "HistoryItem::GetImage");  
        }
		
		return b;
	}
	
	/**
	 * Null or empty Type counts as HISTORY; any other text must match a constant name exactly, or
	 * valueOf throws IllegalArgumentException, which is not caught here.
	 */
	public ItemType GetType(){
		if(AppModel.IsNullOrEmpty(Type)){
			return ItemType.HISTORY;
		}else{
			return ItemType.valueOf(Type);
		}
	}
	
	/**
	 * Builds a new list in input order and leaves the input untouched.
	 */
	public static List<HistoryItem> GetItemsByType(List<HistoryItem> all, ItemType type){
		List<HistoryItem> items = new ArrayList<HistoryItem>();
		for (HistoryItem historyItem : all) {
			if(historyItem.GetType() == type)items.add(historyItem);
		}
		return items;
	}
	
	/**
	 * Returns currentMaxID unchanged for an empty list; e.g. IDs 5 and 9 with currentMaxID 7 give
	 * 9.
	 */
	public static long GetMaxID(List<HistoryItem> items, long currentMaxID){
		for (HistoryItem historyItem : items) {
			if(historyItem.ID > currentMaxID)currentMaxID = historyItem.ID;
		}
		return currentMaxID;
	}
	
	/**
	 * Each new stalker is replaced by the first unlock with the same SearchItemID, keeping stalker
	 * order, and unlocks that matched no stalker are appended; e.g. stalkers 1, 2 and unlocks 2, 3
	 * give stalker 1, unlock 2, unlock 3.
	 */
	public static LinkedList<HistoryItem> ReplaceStalkerByUnlock(List<HistoryItem> newStalkers, List<HistoryItem> newUnlocks){
		
		LinkedList<HistoryItem> items = new LinkedList<HistoryItem>();
		boolean found;
		
		for (HistoryItem nS : newStalkers) {
			found = false;
			
			for (HistoryItem nU : newUnlocks) {
				if(nS.SearchItemID == nU.SearchItemID){
					found = true;
					items.add(nU);
					break;
				}
			}
			if(!found)
				items.add(nS);			
		}
		
		// Checks the built list rather than the stalkers, so an unlock already placed, or a later
		// one repeating its SearchItemID, is not added twice.
		for (HistoryItem nU : newUnlocks) {
			
			found = false;
			
			for (HistoryItem i : items) {
				if(i.SearchItemID == nU.SearchItemID){
					found = true;
					break;
				}
			}
			
			if(!found){
				items.add(nU);
			}
		}
		
		
		return items;
	}
	
	/**
	 * Sorts the given list in place and returns that same instance.
	 */
	public static List<HistoryItem> Sort(List<HistoryItem> lst, boolean asc){
		Collections.sort(lst, new HistorySort(asc));
		return lst;
	}
	
	public Date GetAtAsDate(){
		
		AtomicReference<Date> date = new AtomicReference<Date>();
        if(AppModel.IsNullOrEmpty(At)==false && AppModel.TryParseDate(At, AppModel.DATE_THREE_FORMAT, date)){
        	return date.get();
        }
		// Fallback date so entries without a usable At still compare and display.
		return AppModel.GetCalendar(1, 1, 2000).getTime();		
	}
	
	/**
	 * New entries whose SearchItemID appears in the existing list go to needUpdate, the rest to
	 * needInsert; the new entry itself is added in both cases, and neither output list is cleared
	 * first.
	 */
	public static void FetchUpdateInsert(LinkedList<HistoryItem> stalker,  LinkedList<HistoryItem> newStalkersAndUnlocks, List<HistoryItem> needInsert, List<HistoryItem> needUpdate){
		boolean found;
		for (HistoryItem ns : newStalkersAndUnlocks) {
			found = false;
			for (HistoryItem es : stalker) {
				if(es.SearchItemID == ns.SearchItemID){
					found = true;
					needUpdate.add(ns); 
					break;
				}
			}
			if(!found){
				needInsert.add(ns);
			}
		}		
	}
	
	/**
	 * E.g. "Ann" and "Lee" give "Ann Lee", only "Lee" gives "Lee" with no leading space, and both
	 * empty give "".
	 */
	public String GetFullName(){
		String fullName = "";
		if(AppModel.IsNullOrEmpty(FirstName)==false)
			fullName += FirstName;
		if(AppModel.IsNullOrEmpty(LastName)==false)
			fullName += (fullName.isEmpty()?LastName:" "+LastName);		
		return fullName;
	}
	
	/**
	 * Copies every data field except SearchItemID, then redraws the bound view so it shows the new
	 * values.
	 */
	public void UpdateSource(HistoryItem update){
		
		ID = update.ID;
		Country = update.Country;
		CountryCode = update.CountryCode;
		From = update.From;
		To = update.To;
		At = update.At;
		Type = update.Type;
		FirstName = update.FirstName;
		LastName = update.LastName;
		ProfilePicture = update.ProfilePicture;
		IsLocked= update.IsLocked;
		
		RefreshUI();
	}
	
	public void RefreshUI(){
		
		// Throws ClassCastException if _View holds something other than a View.
		View convertView = (View)_View;
		
		if(convertView != null){
			TextView tv_Name = (TextView)convertView.findViewById(R.id.tv_Name);
	        TextView tv_Number = (TextView)convertView.findViewById(R.id.tv_Number);
	        TextView tv_Date = (TextView)convertView.findViewById(R.id.tv_Date);
	        TextView tv_Time = (TextView)convertView.findViewById(R.id.tv_Time);
	        ImageView iv = (ImageView)convertView.findViewById(R.id.iv);
	        
	        // Locked entries mask name and number but still show date, time and picture.
	        if(IsLocked){
	        	tv_Name.setText("Hidden");
	        	tv_Number.setText("Hidden");
	        }else{
		        tv_Name.setText(GetFullName());
		        // HISTORY entries show the To number; stalker and unlock entries show From.
		        tv_Number.setText(GetType()==ItemType.HISTORY?To:From);
			}
	        
	        tv_Date.setText(AppModel.ONLY_DATE_THREE_FORMAT.format(GetAtAsDate()));
	        tv_Time.setText(AppModel.TIME_FORMAT.format(GetAtAsDate()));
	        
	        Bitmap b = GetImage();
	        if(b == null) b = AppModel.Object.GetBitmapResource(R.drawable.user);
	        iv.setImageBitmap(b);
	        
	        // The tag lets code holding only the view get back to this item.
	        convertView.setTag(this);
		}
	}
}
