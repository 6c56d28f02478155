package co.kr.velvetix.photoviewer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.kr.velvetix.photo.model.Bucket;
import co.kr.velvetix.photo.model.Photo;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Shows the photo at view_photo_index of bucket and its place in selected_photo_list, if any.
 * The bucket comes serialized without its photos, so they are read again by its id.
 */
public class PhotoDetailFragment extends Fragment {
    protected Photo photo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photoviewer_fragment_photo_detail, container, false);
        Bundle bundle = getArguments();
        Bucket bucket = (Bucket) bundle.getSerializable("bucket");
        int index = bundle.getInt("view_photo_index");
        ArrayList<Long> selectedPhotoList = (ArrayList<Long>) bundle.getSerializable("selected_photo_list");
        ArrayList<Photo> photos = PhotoActivity.loadBucket(getActivity(), bucket.getId()).getPhotoList();
        if (index < 0 || index >= photos.size()) {
            return view;
        }
        photo = photos.get(index);
        // Picasso turns a file by its EXIF orientation itself.
        Picasso.with(getActivity()).load(photo.getUri()).fit().centerInside()
                .into((ImageView) view.findViewById(R.id.ivPhotoDetail));
        int selectedIndex = selectedPhotoList == null ? -1 : selectedPhotoList.indexOf(photo.getId());
        ((TextView) view.findViewById(R.id.tvSelected))
                .setText(selectedIndex >= 0 ? "Selected " + (selectedIndex + 1) : "Not selected");
        return view;
    }
}
