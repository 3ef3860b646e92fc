/*
 * Shows suggested apps, read from a JSON string in default shared preferences, as a list whose
 * rows carry a title, a fixed caption and a rounded icon loaded through Universal Image Loader.
 * onCreate builds the icon display options, fills suggestedAppsList and wraps that same list
 * object in a SuggestedAppsAdapter, then publishes the fragment in MyApplication.appsListFragment.
 * onCreateView attaches the adapter and the click handler to the list view. Each click passes the
 * chosen SuggestedApp to the host activity, which onAttach requires to implement
 * OnFragmentInteractionListener.
 */
package com.dravivia.wrestlingsuperstars;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dravivia.wrestlingsuperstars.Model.SuggestedApp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment representing a list of suggested apps.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnFragmentInteractionListener}
 * interface.
 */
public class AppsListFragment extends Fragment implements AbsListView.OnItemClickListener {

    /**
     * Shared by reference with the adapter; it is cleared and refilled in place rather than
     * replaced, so the adapter keeps reading the same object.
     */
    private ArrayList<SuggestedApp> suggestedAppsList;
    /**
     * Built once in onCreate and handed to each list view that onCreateView creates.
     */
    public SuggestedAppsAdapter mySuggestedAppsListAdapter;
    private OnFragmentInteractionListener mListener;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * The fragment's ListView/GridView.
     */
    private AbsListView mListView;

    /**
     * Factory method that creates a new instance of this fragment;
     * the parameters are ignored.
     *
     * @return A new instance of fragment AppsListFragment.
     */
    public static AppsListFragment newInstance(String arg, String arg2) {
        AppsListFragment fragment = new AppsListFragment();

        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public AppsListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.imageLoader=ImageLoader.getInstance();
        // Icons show a placeholder while loading and an error image for empty URIs or failures;
        // they are cached in memory and on disk, decoded as RGB_565 and drawn with 20-pixel
        // rounded corners.
        this.options=new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_loadingimage)
                .showImageForEmptyUri(R.drawable.ic_errorimage)
                .showImageOnFail(R.drawable.ic_errorimage)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(20))
                .build();
        // The list is created and filled before the adapter is built, because the adapter keeps
        // this exact list object.
        this.suggestedAppsList = new ArrayList<>();
        initializeSuggestedAppsList();
        mySuggestedAppsListAdapter = new SuggestedAppsAdapter(getActivity(),suggestedAppsList,R.layout.apps_list_item);

            // Set on every onCreate, so the static field points at the most recently created
            // instance.
            MyApplication.appsListFragment = this;
    }

    /**
     * Rebuilds the list from the "suggestionEntries" preference, which must hold a JSON object
     * whose "suggestionEntries" array contains objects with s_appname, s_appid, s_appicon_address
     * and developer_store_id strings. With no preference the list stays empty. If parsing fails
     * partway, entries read before the failure remain and the error is only printed.
     */
    public void initializeSuggestedAppsList(){
        // Cleared first so repeated calls do not duplicate entries.
        suggestedAppsList.clear();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if(sharedPreferences.contains("suggestionEntries")){
            String suggestionEntriesPrefs = sharedPreferences.getString("suggestionEntries","");
            try {
                JSONObject allSuggestedApps = new JSONObject(suggestionEntriesPrefs);
                JSONArray jsArray = allSuggestedApps.getJSONArray("suggestionEntries");

                for(int i=0;i<jsArray.length();i++){
                        JSONObject curSuggestEntry = jsArray.getJSONObject(i);
                        String appName = curSuggestEntry.getString("s_appname");
                        String appID = curSuggestEntry.getString("s_appid");
                        String appIconUrl = curSuggestEntry.getString("s_appicon_address");
                        String developerNameStoreID = curSuggestEntry.getString("developer_store_id");
                        // Keeps the text after the last "..": for "name..1234" this gives "1234".
                        // With no "..", lastIndexOf returns -1, so the start becomes 1 and only
                        // the first character is dropped.
                        String developerStoreID = developerNameStoreID.substring(developerNameStoreID.lastIndexOf("..")+2);
                        String appStoreAdress = "https://play.google.com/store/apps/details?id=" + appID;
                        SuggestedApp curSuggestedApp = new SuggestedApp(appName,appIconUrl,appID,appStoreAdress);
                        suggestedAppsList.add(curSuggestedApp);
                    }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated layout must contain a list with the id android.R.id.list. The adapter from
        // onCreate is reused, so a recreated view shows the same rows.
        View view = inflater.inflate(R.layout.fragment_app, container, false);

        // Set the adapter
        mListView = view.findViewById(android.R.id.list);
        mListView.setAdapter(mySuggestedAppsListAdapter);

        // Set OnItemClickListener so we can be notified on item clicks
        mListView.setOnItemClickListener(this);

        return view;
    }


    /**
     * Fails fast with a clearer message when the host does not implement the listener, since
     * clicks reach the host only through it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so clicks stop being forwarded to a detached activity; onItemClick checks for
        // null.
        mListener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes suggestedAppsList directly, which matches the adapter because both
        // use the same list object.
        if (null != mListener) {
            // Notify the active callbacks interface (the activity, if the
            // fragment is attached to one) that an item has been selected.
            mListener.onFragmentInteraction(suggestedAppsList.get(position));
        }
    }

    /**
     * If the list's empty view is a TextView, sets the text it shows
     * when the list is empty.
     */
    public void setEmptyText(CharSequence emptyText) {
        // mListView is assigned only in onCreateView, so this must be called after the view has
        // been created.
        View emptyView = mListView.getEmptyView();

        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(emptyText);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {

        public void onFragmentInteraction(SuggestedApp suggestedApp);


    }

    /**
     * Holds a row's child views in the row's tag so that recycled rows skip the findViewById
     * lookups.
     */
    private static class ViewHolder {

        TextView appTitle, appDescription;
        ImageView iconImageView;
    }
    /**
     * A non-static inner class, so getView can use the fragment's imageLoader and options. It
     * serves rows straight from the list it was given.
     */
    public class SuggestedAppsAdapter extends BaseAdapter {
        private Context mContext;
        public ArrayList<SuggestedApp> mSuggestedAppsList;
        private LayoutInflater mLayoutInflater;
        private int mLayout;



        /**
         * Keeps the list by reference, builds its inflater from the given context and inflates
         * layoutID for each new row.
         */
        public SuggestedAppsAdapter(Context c, ArrayList<SuggestedApp> suggestedAppsList,int layoutID) {
            mContext = c;
            mLayoutInflater=LayoutInflater.from(mContext);
            this.mLayout = layoutID;
            this.mSuggestedAppsList = suggestedAppsList;
        }


        @Override
        public int getCount() {
            // A null list is reported as zero rows.
            if (mSuggestedAppsList==null)return 0;
            return mSuggestedAppsList.size();
        }



        @Override
        public Object getItem(int position) {
            return  mSuggestedAppsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they change whenever entries are added or removed ahead of
            // a row.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {


            SuggestedApp curSuggestedApp = mSuggestedAppsList.get(position);



            // A recycled row is reused only when its tag casts to ViewHolder. A failed cast marks
            // the row as new, so a fresh one is inflated.
            ViewHolder viewHolder = null;
            Boolean newView=false;
            Boolean oldView=false;
            if (view != null) oldView = true;
            if (oldView) {
                try {
                    viewHolder = (AppsListFragment.ViewHolder) view.getTag();

                } catch (Exception ex) {
                    newView = true;
                }
            } else
            {
                newView=true;
            }

            if (newView) {
                // Inflated without attaching to the parent, because the list view adds the row
                // itself.
                view = mLayoutInflater.inflate(mLayout,parent,false);
                viewHolder =new AppsListFragment.ViewHolder();
                viewHolder.iconImageView = view.findViewById(R.id.app_icon);
                viewHolder.appTitle = view.findViewById(R.id.app_title);
                viewHolder.appDescription = view.findViewById(R.id.app_description);
                view.setTag(viewHolder);
            }


            final String imageAddress = curSuggestedApp.appIconAddress;

            viewHolder.appTitle.setText(curSuggestedApp.appName);
            // Every row shows this same fixed caption; only the title and the icon come from the
            // entry.
            viewHolder.appDescription.setText("Free in play store!");

            // Loads the icon asynchronously into the row's image view. All the callbacks are
            // empty, so loading and failure states are shown only through the placeholder and
            // error images set in options.
            imageLoader.displayImage(imageAddress, viewHolder.iconImageView, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });


            return view;

        }




    }

}
