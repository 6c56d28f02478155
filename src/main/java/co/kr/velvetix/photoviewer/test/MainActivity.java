/*
 * Offers one button that opens PhotoActivity for a result, passing the previous selection along
 * (null before the first result). When PhotoActivity returns RESULT_OK for request code 1004, its
 * selection list replaces the stored one and a toast reports how many photos were chosen.
 */
package co.kr.velvetix.photoviewer.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import co.kr.velvetix.photo.model.Photo;
import co.kr.velvetix.photoviewer.PhotoActivity;
import co.kr.velvetix.photoviewer.R;

import java.util.ArrayList;

public class MainActivity extends Activity implements View.OnClickListener {
	ArrayList<Photo> selectedPhotoList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewById(R.id.btnPhotoActivity).setOnClickListener(this);
	}

	public void onClick(View v) {
		Intent intent = new Intent(this, PhotoActivity.class);
		intent.putExtra("selected_photo_list", selectedPhotoList);
		// The request code 1004 must match the check in onActivityResult.
		startActivityForResult(intent, 1004);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1004 && resultCode == Activity.RESULT_OK) {
			selectedPhotoList = (ArrayList<Photo>) data.getSerializableExtra("selected_photo_list");
			Toast.makeText(this, " Selected " + selectedPhotoList.size() + " items.", Toast.LENGTH_LONG).show();
			for(int i = 0; i < selectedPhotoList.size(); i++) {
				Photo photo = selectedPhotoList.get(i);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
