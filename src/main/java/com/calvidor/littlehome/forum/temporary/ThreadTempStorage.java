/*
 * Keeps one forum thread draft (a ThreadInfo) in memory as a process-wide singleton and mirrors it
 * as a Gson JSON string in a content-provider row. The row id is also remembered in
 * SharedPreferences, so the draft can be found again after the in-memory copy is reset.
 * createThreadTempData inserts a row and tags the in-memory draft with its id,
 * saveThreadTempThreadInfo writes the draft and its id back, and restoreThreadTempThreadInfo reads
 * them. The methods ending in FromDatabase read, change and rewrite the stored JSON without
 * touching the in-memory draft. The other merge methods change only the in-memory draft, which
 * needs a later save to reach the row.
 */
package com.calvidor.littlehome.forum.temporary;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.net.Uri;

import co.kr.velvetix.photo.model.Photo;

import com.google.common.base.Strings;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.calvidor.littlehome.App;
import com.calvidor.littlehome.forum.temporary.ThreadTempDataContract.ThreadTempData;
import com.calvidor.littlehome.forum.upload.model.ImageInfo;
import com.calvidor.littlehome.forum.upload.model.ThreadImage;
import com.calvidor.littlehome.forum.upload.model.ThreadInfo;

import java.util.ArrayList;

public class ThreadTempStorage {
	/**
	 * Used only to log and record the failure in mergeThreadImagesToThreadTempDataFromDatabase.
	 */
	FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
	public final static String USER_DEFAULT_KEY_THREAD_DATA = "com.calvidor.littlehome.forum.temporary.USER_DEFAULT_KEY_THREAD_DATA";
	/**
	 * Preference key for the provider row id of the current draft, read by getThreadTempDataId
	 * when the in-memory draft carries no id.
	 */
	private static final String USER_DEFAULT_KEY_THREAD_TEMP_DATA_ID = "com.calvidor.littlehome.forum.temporary.USER_DEFAULT_KEY_THREAD_TEMP_DATA_ID";
	public static final int INVALID_REVIEW_META_ID = 0;

	/**
	 * Created lazily by the first getInstance call and reused after that.
	 */
	private static ThreadTempStorage mInstance;
	/**
	 * The current in-memory draft; setThreadTempThreadInfo and clearThreadTempData replace it with
	 * a fresh ThreadInfo, never with null.
	 */
	ThreadInfo threadInfo = new ThreadInfo();
	Gson gson = new Gson();
	public SharedPreferences prefs = App.getAppContext().getSharedPreferences("com.calvidor.littlehome", Context.MODE_PRIVATE);
	
	private ThreadTempStorage() {
	
	}
	
	public static ThreadTempStorage getInstance() {
		if(mInstance == null)
		{
			mInstance = new ThreadTempStorage();
		}
		
		return mInstance;
	}
	
	// ADD
	
	// database에 새롭게 ThreadTempData를 만듭니다.
	public void createThreadTempData(int review_meta_id, int review_thread_id, String jsonStr) {
		// json_string is only put when jsonStr has text; the two review ids always go into the new
		// row.
		ContentValues values = new ContentValues();
		values.put("review_meta_id", review_meta_id);
		values.put("review_thread_id", review_thread_id);
		if(!Strings.isNullOrEmpty(jsonStr)) {
			values.put("json_string", jsonStr);
		}
		
		// The returned row URI is parsed at the end to give the draft its threadTempDataId.
		Uri uri = App.getAppContext().getContentResolver().insert(ThreadTempData.CONTENT_URI, values);
		
		// Any threadTempDataId inside jsonStr is overwritten in memory only. The row keeps the old
		// value until saveThreadTempThreadInfo rewrites it, and the preference keeps the previous
		// id until then.
		if(!Strings.isNullOrEmpty(jsonStr)) {
			threadInfo = gson.fromJson(jsonStr, ThreadInfo.class);
		}
		else {
			threadInfo = new ThreadInfo();
		}
		
		long id = ThreadTempData.getId(uri);
		threadInfo.threadTempDataId = id;
	}
	
	public void clearThreadTempData() {
		// Only memory and the preference are reset; the provider row stays until
		// deleteThreadTempDataFromDatabase removes it.
		threadInfo = new ThreadInfo();
		
		Editor edit = prefs.edit();
    	edit.remove(USER_DEFAULT_KEY_THREAD_TEMP_DATA_ID);
    	edit.commit();
	}
	
	// threadTempDataId를 SharedPreferences에 저장합니다.
	private void saveThreadTempDataId() {
		long temp_data_id = threadInfo.threadTempDataId;
		Editor edit = prefs.edit();
		edit.putLong(USER_DEFAULT_KEY_THREAD_TEMP_DATA_ID, temp_data_id);
		edit.commit();
	}
	
	// threadTempDataId를 가져옵니다.
	private long getThreadTempDataId() {
		// The in-memory id wins; the stored preference is only consulted when the draft has no id,
		// e.g. right after clearThreadTempData.
		if(threadInfo.threadTempDataId != ThreadTempDataContract.INVALID_THREAD_TEMP_DATA_ID) {
			return threadInfo.threadTempDataId;
		}
		else {
			return prefs.getLong(USER_DEFAULT_KEY_THREAD_TEMP_DATA_ID, ThreadTempDataContract.INVALID_THREAD_TEMP_DATA_ID);
		}
	}
	
	
	// UPDATE
	
	// database에 저장되어 있는 ThreadTempData를 업데이트합니다.
	public void saveThreadTempDataFromDatabase(ThreadInfo threadInfo) {
		long temp_data_id = threadInfo.threadTempDataId;
		// A draft without a row id is not written, so this method never targets an unknown row.
		if(temp_data_id != ThreadTempDataContract.INVALID_THREAD_TEMP_DATA_ID) {			
			// The whole object is serialized, threadTempDataId included, so a later read gives
			// back the same row id.
			String jsonStr = gson.toJson(threadInfo);
			saveThreadTempJsonString(temp_data_id, jsonStr);
		}
	}
	
	// json string을 databse에 저장합니다.
	public void saveThreadTempJsonString(long id, String jsonStr) {
		ContentValues values = new ContentValues();
		values.put("json_string", jsonStr);
		
		// Only the json_string column of the row with this id is changed.
		App.getAppContext().getContentResolver().update(ThreadTempData.buildThreadTempDataUri(id), values, null, null);
	}
	
	// 현재 threadInfo를 저장합니다.
	public void saveThreadTempThreadInfo() {
		String jsonStr = gson.toJson(threadInfo);
		// The row is written first and the id stored second, so restoreThreadTempThreadInfo can
		// find both afterwards.
		saveThreadTempJsonString(threadInfo.threadTempDataId, jsonStr);
		saveThreadTempDataId();
	}
	
	// threadInfo를 설정합니다.
	public void setThreadTempThreadInfo(ThreadInfo threadInfo) {
		// Null is replaced by an empty draft so the other methods can read threadInfo fields
		// without checks.
		if(threadInfo == null) {
			this.threadInfo = new ThreadInfo();
		}
		else {
			this.threadInfo = threadInfo;
		}
	}
	
	// threadInfo를 복원합니다.
	public void restoreThreadTempThreadInfo() {
		long id = getThreadTempDataId();
		// Stored JSON replaces the draft wholesale. Without JSON, an empty draft is re-created and
		// tagged with the id so later saves hit that row, and a draft with content is kept as it
		// is.
		String jsonStr = getThreadTempJsonString(id);
		
		if(!Strings.isNullOrEmpty(jsonStr)) {
			threadInfo = gson.fromJson(jsonStr, ThreadInfo.class);
		}
		else if(isEmpty(threadInfo)) {
			threadInfo = new ThreadInfo();
			threadInfo.threadTempDataId = id;
		}
	}
	
	// database의 temp data json string을 반환합니다.
	public String getThreadTempJsonString(long id) {
		String jsonStr = null;
		
		// Reads only the first row for this id; the result stays null when the cursor is null or
		// has no rows.
		Cursor cursor = App.getAppContext().getContentResolver().query(ThreadTempData.buildThreadTempDataUri(id), null, null, null, null);
	    if (cursor != null && cursor.getCount() >= 1) {
	    	cursor.moveToNext();
			jsonStr = cursor.getString(cursor.getColumnIndex("json_string"));
	    }	
	    if (cursor != null) {
	    	cursor.close();
	    }
		
		return jsonStr;
	}
	
	// 현재 threadInfo를 반환합니다.
	public ThreadInfo getThreadTempThreadInfo() {
		// Returns the live object, so changes by the caller alter the draft directly.
		return threadInfo;
	}
	
	
	// DELETE
	
	// database에 저장되어 있는 ThreadTempData를 삭제합니다.
	public void deleteThreadTempDataFromDatabase(ThreadInfo threadInfo) {
		long temp_data_id = threadInfo.threadTempDataId;
		// Only the row is removed; the in-memory draft and the stored preference keep their ids.
		App.getAppContext().getContentResolver().delete(ThreadTempData.buildThreadTempDataUri(temp_data_id), null, null);
	}
	
	// 선택한 사진들을 현재 threadInfo에 적용합니다.
	public void mergeSelectedPhotoListToTempThreadInfo(ArrayList<Photo> selectedPhotoList) {
		// Builds a new list in selection order and reuses matching existing entries, so their
		// upload state is kept. Existing entries not in the selection are dropped. Example:
		// existing [A with photo 5, B uploaded with server id 40] and selection [photo 7, an
		// invalid photo id with server id 40] give [new entry for 7, B], and A is gone.
		ArrayList<ThreadImage> mergedThreadImageList = new ArrayList<>();
		ArrayList<ThreadImage> tempThreadImageList = threadInfo.thread_images;
		
		for(int i=0; i < selectedPhotoList.size(); i++) {
			Photo selectedPhoto = selectedPhotoList.get(i);
	        int selectedPhotoId = (int) selectedPhoto.getId();
	        
	        boolean existedInThreadImageList = false;
    		for(int j=0; j < tempThreadImageList.size(); j++) {
    			ThreadImage threadImage = tempThreadImageList.get(j);
    			ImageInfo tempImage = threadImage.image;
    			
    			// A valid local photo id matches by photo id; otherwise only uploaded images are
    			// matched, by server image id.
    			if(selectedPhotoId != Photo.INVALID_PHOTO_ID) {
					if(tempImage.getPhotoId() == selectedPhotoId) {
						mergedThreadImageList.add(threadImage);
						existedInThreadImageList = true;
						break;
					}
				} 
    			else {
    				if(tempImage.isUploaded()) {
    					if(tempImage.getImageIdServer() == selectedPhoto.getImageIdServer()) {
    						mergedThreadImageList.add(threadImage);
    						existedInThreadImageList = true;
    						break;
    					}
    				}
    			}
    		}
    		
    		if(!existedInThreadImageList) {
    			// A new entry holds only the photo id and URI; its order_in_thread stays 0 until
    			// ThreadInfo.setImageIndex runs.
    			ThreadImage mergedThreadImage = new ThreadImage();
    			mergedThreadImage.image = new ImageInfo();
    			mergedThreadImage.image.setPhotoId(selectedPhotoId);
    			mergedThreadImage.image.setUriString(selectedPhoto.getUri());
    			
    			mergedThreadImageList.add(mergedThreadImage);
    		}
		}
		
		threadInfo.thread_images = mergedThreadImageList;
	}
	
	// 현재 threadInfo에 이미지를 적용합니다.
	public void mergeThreadImagesToTempThreadInfo(ArrayList<ThreadImage> thread_images) {
		// Stores the caller's list itself, not a copy.
		threadInfo.thread_images = thread_images;
	}
	
	// database에 저장되어 있는 ThreadTempData의 thread_image를 업데이트합니다.
	public void mergeThreadImagesToThreadTempDataFromDatabase(ArrayList<ThreadImage> thread_images) {		
		long temp_data_id = getThreadTempDataId();
		// The stored copy is changed, not the in-memory draft.
		String jsonStr = getThreadTempJsonString(temp_data_id);
		
		try {
			// Gson returns null for null or empty jsonStr, so the next line throws. The catch logs
			// the JSON and images to Crashlytics, and nothing is written.
			ThreadInfo threadInfo = gson.fromJson(jsonStr, ThreadInfo.class);
			threadInfo.thread_images = thread_images;
			// Writes to the row named by the JSON's own threadTempDataId, not necessarily
			// temp_data_id.
			saveThreadTempDataFromDatabase(threadInfo);
		} catch (NullPointerException e) {
	        crashlytics.log("ThreadTempStorage jsonStr: " + jsonStr);
	        crashlytics.setCustomKey("ThreadTempStorage thread_images", gson.toJson(thread_images));
	        crashlytics.recordException(e);
		}
	}
	
	// 현재 threadInfo에 review meta를 update합니다.
	public void mergeReviewMetaToThreadTempData(int reviewMetaId) {
		// Changes only the in-memory draft; saveThreadTempThreadInfo is needed to persist it.
		threadInfo.review_meta = reviewMetaId;
		setThreadTempThreadInfo(threadInfo);
	}
	
	// database에 저장된 threadInfo에 review meta를 update합니다.
	public void mergeReviewMetaToThreadTempDataFromDatabase(int reviewMetaId) {
		long temp_data_id = getThreadTempDataId();
		String jsonStr = getThreadTempJsonString(temp_data_id);
		ThreadInfo threadInfo = gson.fromJson(jsonStr, ThreadInfo.class);
		// A row without JSON has no stored draft to change.
		if(threadInfo == null) {
			return;
		}
		
		// As with the images merge, the write goes to the row id stored inside the JSON.
		threadInfo.review_meta = reviewMetaId;
		saveThreadTempDataFromDatabase(threadInfo);
	}
	
	
	// 전달된 threadInfo가 새로 만든 빈 ThreadInfo와 같은지 확인합니다.
	public boolean isEmpty(ThreadInfo threadInfoTemp) {
		// Compares JSON forms, so any difference from a fresh ThreadInfo, threadTempDataId
		// included, makes the draft non-empty. Gson skips null fields by default, so null and
		// unset fields count as equal.
		String boundaryThreadJsonStr = gson.toJson(threadInfoTemp);
		ThreadInfo boundaryThreadInfo = new ThreadInfo();
		String boundaryJsonStr = gson.toJson(boundaryThreadInfo);
		
		if(boundaryThreadJsonStr.equals(boundaryJsonStr)) {
			return true;
		}
		else {
			return false;
		}
	}
	
	// 현재 thread temp data가 전달받은 thread id와 동일하거나 저장된 temp data id가 있는지 파악합니다.
	public boolean hasThreadTempDataForReviewThreadId(int id) {
		boolean hasThreadTempData = false;
		
		// A matching server thread id counts; otherwise any draft id from memory or preferences
		// counts, whichever thread it belongs to.
		if(threadInfo.id == id) {
			hasThreadTempData = true;
		}
		else {
			if(getThreadTempDataId() != ThreadTempDataContract.INVALID_THREAD_TEMP_DATA_ID) {
				hasThreadTempData = true;
			}
		}
		
		return hasThreadTempData;
	}
	
	// database 상태에 상관없이 현재, thread temp data가 존재하는가? 
	public boolean hasThreadTempData() {
		boolean hasThreadTempData = false;
		
		// Answers from memory and preferences only, without querying the provider.
		if(threadInfo.id != ThreadInfo.INVALID_REVIEW_THREAD_ID) {
			hasThreadTempData = true;
		}
		else {
			if(getThreadTempDataId() != ThreadTempDataContract.INVALID_THREAD_TEMP_DATA_ID) {
				hasThreadTempData = true;
			}
		}
		
		return hasThreadTempData;
	}
	
	// 현재 thrad temp data가 있는가?
	// 새로 쓰고 있는 글 temp data가 있는가?
	public boolean hasThreadTempDataForThreadTempDataId() {
		boolean hasThreadTempData = false;
		
		// Only the in-memory id is checked, and the row must really exist in the provider.
		if(threadInfo.threadTempDataId != ThreadTempDataContract.INVALID_THREAD_TEMP_DATA_ID) {
			Cursor cursor = App.getAppContext().getContentResolver().query(ThreadTempData.buildThreadTempDataUri(threadInfo.threadTempDataId), null, null, null, null);
		    if (cursor != null && cursor.getCount() >= 1) {
		    	hasThreadTempData = true;
		    }
		    if (cursor != null) {
		    	cursor.close();
		    }
		}
		
		return hasThreadTempData;
	}
	
	// 데이터베이스에 저장된 임시저장된 글이 몇개인가?
	public int getThreadTempDataCount() {
		// Counts every draft row, then leaves out the current one. Example: 3 rows with the
		// current draft among them gives 2.
		Cursor cursor = App.getAppContext().getContentResolver().query(ThreadTempData.buildThreadTempDatasUri(), null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		if(hasThreadTempDataForThreadTempDataId()) {
			count -= 1;
		}
		
		return count;
	}
}
