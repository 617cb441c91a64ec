/*
 * Displays one page image, chosen by an int argument, with pinch zoom from PhotoViewAttacher.
 * newInstance stores the number in the fragment arguments, so it survives re-creation by the
 * fragment manager. onCreateView reads it back and loads the asset named after it.
 */
package com.pelvotro.oilmalis.util;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.pelvotro.oilmalis.R;

import java.io.IOException;
import java.io.InputStream;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PageFragment extends Fragment {

    PhotoViewAttacher mAttacher;
    private static final String ARG_SECTION_NUMBER = "section_number";

    public static PageFragment newInstance(int sectionNumber) {
        PageFragment fragment = new PageFragment();
        Bundle args = new Bundle();

        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        // A missing argument falls back to 0. The number maps straight to a file name, so 5 opens
        // "5.jpg".
        int pageNumber = getArguments().getInt(ARG_SECTION_NUMBER, 0);

        ImageView imageview = rootView.findViewById(R.id.ImageViewA);

        // If the asset is missing, the exception is printed and the image view stays empty, but
        // the attacher is still attached.
        try (InputStream in = getResources().getAssets().open(pageNumber + ".jpg")) {
            imageview.setImageDrawable(Drawable.createFromStream(in, null));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Held in a field so the zoom handler stays referenced while the view exists.
        mAttacher = new PhotoViewAttacher(imageview);

        return rootView;

    }
}
