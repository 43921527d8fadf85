/*
 * Shows the type-1 story list and opens UiStory for a tapped story. The first onCreateView after
 * onCreate sends request 1090 to "/story/storyList", and every onCreateView inflates a fresh
 * layout. That fresh layout gets a StoryList adapter built on the current storyList. When the
 * result arrives, onTaskComplete replaces storyList with the returned list and starts an image
 * load for each story. It then gives the list view in layoutView a new adapter and a new click
 * listener. StorysHandler redraws one row's image when it gets message 5.
 */
package com.qualalio.gongyiguo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualalio.qianyan.R;
import com.qualalio.gongyiguo.base.ServiceResult;
import com.qualalio.gongyiguo.list.StoryList;
import com.qualalio.gongyiguo.model.Story;
import com.qualalio.gongyiguo.ui.UiStory;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment listing app market stories
 */
public class FragmentAppMarket extends BaseFragment {

    private LayoutInflater inflater;

    private ListView storyListView;
    private StoryList storyListAdapter;
    private TextView titleText;

    private String TAG = "AppMarket";
    private View layoutView;

    private ArrayList<Story> storyList = null;


    public static BaseFragment newInstance(int index) {
        FragmentAppMarket f = new FragmentAppMarket();
        Bundle b = new Bundle();
        b.putInt("index", index);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        layoutView = null;
        storyList = new ArrayList<Story>();

    }

    @Override
    public void onResume() {

        super.onResume();
        app.appendLog("#FAM1:" + getElapsedTime());

    }

    @Override
    public void onPause() {

        super.onPause();
        app.appendLog("#FAM0:" + getElapsedTime());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        this.inflater = inflater;
        setHandler(new StorysHandler(this));

        // Because layoutView is set just below, only the first onCreateView after onCreate sends
        // the request.
        if (layoutView == null) {
            HashMap<String, String> storyParams = new HashMap<>();
            storyParams.put("typeId", "1");
            storyParams.put("pageId", "0");

            requestServer(1090, "/story/storyList", storyParams);
        }

        // The view is re-inflated on every call, so a returning tab is rebuilt from whatever
        // storyList currently holds.
        layoutView = inflater.inflate(R.layout.fragment_storys, null);

        titleText = (TextView) layoutView.findViewById(R.id.main_top_title);

        titleText.setText(getString(R.string.applist));

        // 获取应用组件
        storyListView = (ListView) layoutView.findViewById(R.id.app_story_list_view2);
        // Before the result arrives, this adapter shows the empty list created in onCreate.
        storyListAdapter = new StoryList(this.inflater, storyListView, storyList);
        storyListView.setAdapter(storyListAdapter);

        // The listener reads the storyList field at click time, so it sees whichever list the
        // field holds then.
        storyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos,
                                    long id) {

                Bundle params = new Bundle();
                params.putString("storyId", storyList.get(pos).getId());
                params.putString("title", storyList.get(pos).getTitle());
                params.putString("titleImage", storyList.get(pos).getTitleImage());
                params.putString("value", storyList.get(pos).getCurrentValue());
                params.putString("targetValue", storyList.get(pos).getTargetValue());
                params.putString("longName", storyList.get(pos).getLongName());

                Intent intent = new Intent(getActivity(), UiStory.class);
                intent.putExtras(params);
                startActivity(intent);
            }
        });


        return layoutView;

    }


    @Override
    public void onTaskComplete(int taskId, ServiceResult baseMessage) {
        super.onTaskComplete(taskId, baseMessage);

        switch (taskId) {
            case 1090:

                try {
                    // The returned list replaces the field and must be an ArrayList at runtime. If
                    // it is not, the ClassCastException goes to the catch below.
                    storyList =  (ArrayList<Story>)baseMessage.getModelList("Story");
                    int itemIndex = 0;
                    for (Story story : storyList) {
                        // Each story's title image is requested with its position in the new list,
                        // counting 0, 1, 2 and so on.
                        this.loadImage(itemIndex, story.getTitleImage());
                        itemIndex++;
                    }

                    // The list view is looked up again in the layoutView inflated most recently.
                    storyListView = (ListView) layoutView.findViewById(R.id.app_story_list_view2);
                    // 填充适配器
                    storyListAdapter = new StoryList(this.inflater, storyListView, storyList);

                    storyListView.setAdapter(storyListAdapter);

                    // The click extras carry targetValue, unlike the activity list.
                    storyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int pos,
                                                long id) {

                            Bundle params = new Bundle();
                            params.putString("storyId", storyList.get(pos).getId());
                            params.putString("title", storyList.get(pos).getTitle());
                            params.putString("titleImage", storyList.get(pos).getTitleImage());
                            params.putString("value", storyList.get(pos).getCurrentValue());
                            params.putString("targetValue", storyList.get(pos).getTargetValue());
                            params.putString("longName", storyList.get(pos).getLongName());

                            Intent intent = new Intent(getActivity(), UiStory.class);
                            intent.putExtras(params);
                            startActivity(intent);
                        }
                    });

                } catch (Exception e) {
                    // Any exception is printed and its message is shown as a toast.
                    e.printStackTrace();

                    toast(e.getMessage());

                }

                break;
            default:
                break;
        }
    }

    /**
     * StorysHandler updates rows on message 5, and it prints and swallows any exception.
     */
    private class StorysHandler extends FragmentHandler {
        public StorysHandler(BaseFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case 5: {
                        // The row to redraw is read from the "itemIndex" int in the message data.
                        storyListAdapter.updateViewImage(msg.getData().getInt("itemIndex"));
                    }
                    break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
