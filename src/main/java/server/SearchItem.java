/*
 * Holds one search entry; GetImage resolves a non-empty ImageID to a file through AppModel,
 * otherwise returns null.
 */
package server;

import common.AppModel;

import java.io.File;

public class SearchItem {
	public int ID;
	public String Type;
	public String ImageID;
	public String Text;
	
	public File GetImage(){
		if(!AppModel.IsNullOrEmpty(ImageID)){
			return AppModel.GetImageFilePath(ImageID);
		}
		return null;
	}
}
