/*
 * Shows one image in a plain ImageView that Picasso fills asynchronously; the ImageView is the
 * fragment's whole view.
 */
package com.quanorix.medical.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Shows one image, named by the argument arg_local_url or arg_global_url.
 */
public final class SimpleImageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        Bundle args = getArguments();
        // The local key wins whenever it is present, even when its value is null. The arguments
        // bundle must be set, or getArguments returns null and this line fails.
        String url = args.containsKey("arg_local_url") ? args.getString("arg_local_url") : args.getString("arg_global_url");
        Picasso.with(getActivity()).load(url).into(imageView);
        return imageView;
    }
}
