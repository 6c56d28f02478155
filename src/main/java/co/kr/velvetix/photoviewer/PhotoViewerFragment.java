/*
 * Shows the photos of one media bucket as a three-column grid of square thumbnails and lets the
 * user toggle selection or open a detail view. The bucket and the shared selection list come from
 * the hosting PhotoActivity in onCreateView. ImageAdapter builds each cell, marking selected
 * photos with their 1-based position in the selection list. Taps on a cell go to onClick, which
 * changes the selection through the activity and refreshes the grid. A broadcast receiver,
 * registered in onCreateView and unregistered in onDestroyView, invalidates the grid whenever the
 * activity announces a selection change.
 */
package co.kr.velvetix.photoviewer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.kr.velvetix.photo.model.Bucket;
import co.kr.velvetix.photo.model.Photo;
import co.kr.velvetix.utils.ImageUtils;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PhotoViewerFragment extends Fragment implements View.OnClickListener {

	public static final String TAG = PhotoViewerFragment.class.getSimpleName();
	/**
	 * Disconnected in onDestroy; an empty list makes that loop a no-op.
	 */
	ArrayList<MediaScannerConnection> mMediaScannerConnectionArray;

	/**
	 * Side length in pixels of each square cell, set in onCreateView before the adapter builds any
	 * cell.
	 */
	protected int imageViewWidth;
	/**
	 * Holds photo ids in selection order; the adapter uses each id's index as the number shown on
	 * the cell.
	 */
	protected ArrayList<Long> selectedPhotoList;
	protected Bucket currentBucket;
	protected OnSelectedPhotoBroadcastReceiver onSelectedPhotoBroadcastReceiver;
	protected ImageAdapter adapter;
	PhotoActivity photoActivity;
	Handler mHandler;

	public PhotoViewerFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMediaScannerConnectionArray = new ArrayList<MediaScannerConnection>();
		// The no-argument Handler binds to the thread that runs onCreate, so posted thumbnail
		// loads run on that thread after getView returns.
		mHandler = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		// Falls back to 0 when no arguments were supplied.
		int bucketId = 0;
		Bundle bundle = getArguments();
		if(bundle != null) {
			bucketId = bundle.getInt("bucket_id", 0);
		}
		// When the host is not a PhotoActivity, currentBucket and selectedPhotoList stay null and
		// the adapter reports zero items.
		if(getActivity() instanceof PhotoActivity) {
			photoActivity = (PhotoActivity) getActivity();
			currentBucket = photoActivity.getBucket(bucketId);
			selectedPhotoList = photoActivity.getSelectedPhotoList();
		}
		View view = inflater.inflate(R.layout.fragment_photoviewer, null);
		int columnCount = 3;
		// Example: a 1080-pixel-wide display gives 1080 / 3 = 360-pixel cells.
		imageViewWidth = getActivity().getResources().getDisplayMetrics().widthPixels / columnCount;
		GridView gridView = (GridView) view.findViewById(R.id.gvPhoto);
		gridView.setNumColumns(columnCount);
		adapter = new ImageAdapter(getActivity());
		gridView.setAdapter(adapter);
		onSelectedPhotoBroadcastReceiver = new OnSelectedPhotoBroadcastReceiver();
		// Must be paired with the unregisterReceiver call in onDestroyView, which uses the same
		// receiver instance.
		getActivity().registerReceiver(onSelectedPhotoBroadcastReceiver, new IntentFilter(PhotoActivity.ACTION_ON_SELECTED_PHOTO));
		return view;
	}

	class OnSelectedPhotoBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Forces the grid to rebuild every cell, so selection marks and numbers reflect the
			// activity's current list.
			adapter.notifyDataSetInvalidated();
		}
	}

	/**
	 * Builds the fragment with the bucket id in its arguments under the key that onCreateView
	 * reads back.
	 */
	protected static PhotoViewerFragment newInstance(int bucketId) {
		PhotoViewerFragment photoViewerFragment = new PhotoViewerFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("bucket_id", bucketId);
		photoViewerFragment.setArguments(bundle);
		return photoViewerFragment;
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(onSelectedPhotoBroadcastReceiver);
		super.onDestroyView();
	}

	class ImageAdapter extends BaseAdapter {
		Context mContext;

		public ImageAdapter(Context context) {
			mContext = context;
		}

		/**
		 * Returning 0 for a missing bucket also keeps getView from reaching the null
		 * selectedPhotoList.
		 */
		public int getCount() {
			if(currentBucket == null)
				return 0;
			else
				return currentBucket.getPhotoList().size();
		}

		public Object getItem(int position) {
			return currentBucket.getPhotoList().get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		// create a new ImageView for each item referenced by the Adapter
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled cell's holder when one is given; otherwise inflates a new cell,
			// sizes the image and button to imageViewWidth and attaches the fragment as click
			// listener.
			ViewHolder viewHolder = null;
			if(convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_image, null);
				viewHolder = new ViewHolder();
				viewHolder.ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
				viewHolder.ivPhoto.setLayoutParams(new RelativeLayout.LayoutParams(imageViewWidth, imageViewWidth));
				viewHolder.btnPhoto = convertView.findViewById(R.id.btnPhoto);
				viewHolder.btnPhoto.setOnClickListener(PhotoViewerFragment.this);
				viewHolder.btnPhoto.setLayoutParams(new RelativeLayout.LayoutParams(imageViewWidth, imageViewWidth));
				viewHolder.btnShowDetail = convertView.findViewById(R.id.btnShowDetail);
				viewHolder.btnShowDetail.setOnClickListener(PhotoViewerFragment.this);
				viewHolder.tvCount = (TextView) convertView.findViewById(R.id.tvCount);
				convertView.setTag(viewHolder);
				Log.i("PhotoTest", "111:");
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
				Log.i("PhotoTest", "222:");
			}
			ViewHolder finalViewHolder = viewHolder;
			Photo photo = currentBucket.getPhotoList().get(position);
			// Clears the previous image so a recycled cell does not show another photo while the
			// new one loads.
			viewHolder.ivPhoto.setImageDrawable(null);
			// onClick reads the Photo back from btnPhoto's tag and the position from
			// btnShowDetail's tag; the async load below compares against this tag.
			viewHolder.btnPhoto.setTag(photo);
			viewHolder.btnShowDetail.setTag(position);
			String uri = photo.getThumbnailUri();
			// A null or empty thumbnail URI takes the media-store path below instead of Picasso.
			if(uri != null && uri.length() >= 1) {
				Picasso.with(mContext).load(uri).fit()
						.rotate(photo.getOrientation()).into(viewHolder.ivPhoto);
				Log.i("PhotoTest", "uri22:" + uri);
			} else {
				// No thumbnail URI: load the thumbnail from the media store and rotate it
				final long imageId = photo.getId();
				final int orientation = photo.getOrientation();

				mHandler.post(new Runnable() {

					@Override
					public void run() {
						Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(), imageId, MediaStore.Images.Thumbnails.MINI_KIND, null);

						// The cell may have been recycled for another photo meanwhile.
						if(bitmap != null && finalViewHolder.btnPhoto.getTag() == photo) {
							bitmap = ImageUtils.rotate(bitmap, orientation);
							finalViewHolder.ivPhoto.setImageBitmap(bitmap);
							Log.i("PhotoTest", "rotatedbitmap");
						}

					}
				});
			}

			// Example: if this id is third in the list, indexOf returns 2 and the badge shows "3";
			// -1 hides it.
			int selectedIndex = selectedPhotoList.indexOf(photo.getId());
			if(selectedIndex >= 0) {
				viewHolder.btnPhoto.setSelected(true);
				viewHolder.tvCount.setVisibility(View.VISIBLE);
				viewHolder.tvCount.setText((selectedIndex + 1) + "");
			} else {
				viewHolder.btnPhoto.setSelected(false);
				viewHolder.tvCount.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Returns the DATA column of the first mini-thumbnail row for the image, null when the
		 * cursor has no row; the cursor is closed in every case.
		 */
		private String getThumbnailPath(long imageOriginId) {

			Cursor c = MediaStore.Images.Thumbnails.queryMiniThumbnail(mContext.getContentResolver(), imageOriginId, MediaStore.Images.Thumbnails.MINI_KIND, null);
			String strThumPath = "";
			try {
				if(c.moveToNext())
				{
					int indexDATA = c.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					strThumPath = c.getString(indexDATA);
					Log.i("ScanTest", "strThumPath = " + strThumPath);
				} else {
					return null;
				}
			} finally {
				if(c != null) {
					c.close();
				}
			}

			return strThumPath;
		}

		/**
		 * Same result as getThumbnailPath but found by querying the external thumbnails table with
		 * IMAGE_ID equal to the given id.
		 */
		private String getThumbnailPathByImageId(long imageOriginId) {

			String imageIdColumn = MediaStore.Images.Thumbnails.IMAGE_ID;

			Cursor c =
					mContext.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, null, imageIdColumn + "= ?", new String[] {String.valueOf(imageOriginId)}, null);
			String strThumPath = "";
			try {
				if(c.moveToNext())
				{
					int indexDATA = c.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					strThumPath = c.getString(indexDATA);
					Log.i("ScanTest", "strThumPath = " + strThumPath);
				} else {
					return null;
				}
			} finally {
				if(c != null) {
					c.close();
				}
			}

			return strThumPath;
		}
	}

	static class ViewHolder {
		ImageView ivPhoto;
		View btnPhoto;
		View btnShowDetail;
		TextView tvCount;
	}

	/**
	 * Tapping a photo toggles it: removal always refreshes, while adding refreshes only when the
	 * activity's setSelected returns true.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnPhoto) {
			if (photoActivity == null) {
				return;
			}
			Photo photo = (Photo) v.getTag();
			if (photoActivity.isSelected(currentBucket.getId(), photo)) {
				photoActivity.removeSelected(currentBucket.getId(),
						photo);
				adapter.notifyDataSetChanged();
			} else {
				if (photoActivity.setSelected(currentBucket.getId(),
						photo)) {
					adapter.notifyDataSetChanged();
				}
			}
		} else if (id == R.id.btnShowDetail) {
			// The position set as this button's tag in getView, passed on so the detail screen
			// opens at the same photo.
			int viewIndex = (Integer) v.getTag();
			Bundle bundle = new Bundle();
			bundle.putInt("view_photo_index", viewIndex);
			bundle.putSerializable("bucket", currentBucket);
			bundle.putSerializable("selected_photo_list",
					selectedPhotoList);
			FragmentViewerActivity.startActivity(getActivity(),
					PhotoDetailFragment.class, bundle);
		}
	}
	/**
	 * Disconnects every scanner connection after super.onDestroy; any exception thrown while
	 * disconnecting is caught and ignored.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			for (MediaScannerConnection Msc : mMediaScannerConnectionArray) {
				Msc.disconnect();
			}
		} catch (Exception e) {
		}

	}
}
