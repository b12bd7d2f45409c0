/*
 * Shows the inbox's message threads in a paged list, 20 threads per server request, with an ad row
 * mixed in about every sixth thread and a load-more footer for the next page. onActivityCreated
 * fetches page 0. Each successful fetch stores its page in currentPage and passes the threads to
 * setListItems, which appends them to the shared items list and gives that whole list to the
 * adapter. Tapping the footer fetches currentPage + 1, and tapping a thread marks it read on the
 * server and opens it. The ad refresh interval is switched on in onResume and off in onPause.
 */
package com.sellano.android.racingjunk.fragment;

import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amobee.adsdk.AdManager;
import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.RacingJunkApplication;
import com.sellano.android.racingjunk.RjConstants;
import com.sellano.android.racingjunk.adapter.MessageAdapter;
import com.sellano.android.racingjunk.api.Callback;
import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestFactory;
import com.sellano.android.racingjunk.api.ServerResponse;
import com.sellano.android.racingjunk.data.Amobee;
import com.sellano.android.racingjunk.data.Message;
import com.sellano.android.racingjunk.util.Navigator;
import com.sellano.android.racingjunk.view.DynamicListView;
import com.sellano.android.racingjunk.view.LoadMore;

import java.util.ArrayList;
import java.util.List;

public class MessagesFragment extends RacingJunkFragment implements RjConstants {

	public static final String FOLDER_INBOX = "inbox";

    private MessageAdapter adapter;

    private DynamicListView<Message> listView;
    private LoadMore buttonLoadMore;
    /**
     * Stays -1 until the first page loads. It is set only in the success callback, so a failed
     * load-more asks for the same next page again.
     */
    private int currentPage = -1;
    /**
     * Read from the "list_size" argument, or -1 if it is absent. With -1 the count check in
     * setListItems can never match, because currentPage * 20 + size is never negative.
     */
    private int totalCount = 0;
    /**
     * Sentinel row data for the footer. The click listener recognises the footer by comparing
     * identity (==) with this instance.
     */
    private final Message LOADMORE = new Message();
    /**
     * When this is non-null, taps toggle a thread's selection instead of opening it.
     */
    protected ActionMode mActionMode;
    private RacingJunkApplication application;
    private AdManager adManager;

    /**
     * Holds both Message and ad rows and grows across pages, so the ad spacing in setListItems is
     * counted over the whole list.
     */
    private List items = new ArrayList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setupScreenForGoogleAnalytics("MessageCenter");
		application = (RacingJunkApplication) getActivity().getApplication();
        adManager = AdManager.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        totalCount = getArguments().getInt("list_size", -1);
        View view = inflater.inflate(R.layout.fragment_messages, null);
        listView = (DynamicListView<Message>) view.findViewById(android.R.id.list);
        buttonLoadMore = new LoadMore(getActivity());
        // The footer is added in onCreateView, before setAdapter runs in onActivityCreated. The
        // last argument makes the footer selectable, so its taps reach onItemClickListener
        // carrying LOADMORE.
        listView.addFooterView(buttonLoadMore, LOADMORE, true);
        listView.setOnItemClickListener(onItemClickListener);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

		// Page 0 is shown with the progress dialog. setListItems uses adapter, which is created
		// just below, so the response has to be handled after this method returns.
		doListMessageThreads(0, true);

        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        adapter = new MessageAdapter(getActivity());
        listView.setAdapter(adapter);


    }

    /**
     * Appends one page of threads to items, inserts ad rows, refreshes the adapter and the list
     * view, and drops the footer once no more pages are expected.
     */
    private void setListItems(List<Message> list) {
        String serverUrl = "http://adserver.example/upsteed/wap/adrequest";

        // Merge data!!
        // add Amobee object every 6th time
        if (items.isEmpty() && list.size() < 6) {
            // we don't have enough items to show up to the 6th, so just add at the end
            items.addAll(list);
            // A first page with fewer than 6 threads gets a single ad at the end. For example, 4
            // threads give the rows M M M M Ad.
            Amobee amobee = new Amobee(-1, "AMOBEE_AD_UNIT_ID", serverUrl, 320, 50);
            items.add(amobee);
        } else {
            // The counter starts at the number of threads in earlier pages, so the spacing
            // continues across pages. Page 0 puts ads after threads 6, 12 and 18. Page 1 counts
            // from 21 to 40 and puts ads after threads 24, 30 and 36.
            int i = currentPage * 20;
            for(Message m: list) {
                items.add(m);
                ++i;
                if (i % 6 == 0) {
                    Amobee amobee = new Amobee(-1, "AMOBEE_AD_UNIT_ID", serverUrl, 320, 50);
                    items.add(amobee);
                }
            }
        }

		buttonLoadMore.hideProgressBar();
		// items keeps every row merged so far, not just this page, so it replaces the adapter's rows.
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
		listView.setListItems(adapter.getItems());

		// A short page means the server has no more; the count check also stops when the threads
		// loaded, ad rows aside, reach the expected total.
		if (list.size() < 20 || totalCount == currentPage * 20 + list.size()) {
			// Example: with totalCount 40, page 1 returning 20 threads gives 20 + 20 = 40, so the
			// footer is removed even though the page was full.
			listView.removeFooterView(buttonLoadMore);
        }
	}

	private void doLoadMoreData() {
		// The footer's progress bar is hidden only in setListItems, that is, only after a
		// successful fetch.
		buttonLoadMore.showProgressBar();
		doListMessageThreads(currentPage + 1, false);
	}

	@Override
	public void onClickView(View view) {
	}

	private void doListMessageThreads(final int page, final boolean showProgressDialog) {
		ServerRequestFactory factory = new ServerRequestFactory();
		// The offset is page * 20 and the page size is 20, so page 2 asks for the threads starting
		// at position 40.
		ServerRequest<List<Message>> request = factory.makeListMessageThreadsRequest(FOLDER_INBOX, page * 20, 20);

		doApiCall(new Callback<List<Message>>() {

			@Override
			public void onSuccess(String requestId, ServerResponse<List<Message>> response) {
				// Results that arrive after the fragment is no longer active are dropped, and
				// currentPage is left unchanged.
				if (isActive()) {
					currentPage = page;
					setListItems(response.getResultData());
				}
			}

			@Override
			public void onError(String requestId, List<ServerResponse.ResultError> errors) {
				// On error the footer progress bar stays visible, because setListItems is not
				// reached.
				showResponseErrorsDialog(errors);
			}
		}, request, showProgressDialog);
	}

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// The footer row yields LOADMORE. Any row whose item is not a Message does nothing.
			Object item = adapterView.getItemAtPosition(position);
			if (item instanceof Message) {
				Message message = (Message) item;
				if (mActionMode == null) {
					// Compared by identity, so a real thread that equals the sentinel by value
					// would not trigger a load.
					if (message == LOADMORE) {
						doLoadMoreData();
                    } else if (message.isSystemMessage()) {
						// The read request is sent before navigating, and its outcome is ignored.
						doMarkAsRead(message);
						Navigator.showSystemMessageView(getActivity(), message);
					} else {
						doMarkAsRead(message);
						Navigator.showConversationView(getActivity(), message);
					}
				} else {
					// In action mode a tap toggles the thread by its id and never opens it.
					adapter.toggleSelection(message.getId());
				}
			}
		}
	};

	/**
	 * Sends a read marker with no progress dialog. System messages are keyed by getSystemMessageId
	 * and other threads by getId. Both success and error are ignored.
	 */
	private void doMarkAsRead(Message message) {
		final ServerRequest<Boolean> request;
		if (message.isSystemMessage()) {
			request = new ServerRequestFactory().makeMarkSystemMessageReadRequest(message.getSystemMessageId());
		} else {
			request = new ServerRequestFactory().makeMarkMessageReadRequest(message.getId());
		}
		
		doApiCall(new Callback<List<Message>>() {
			
			@Override
			public void onSuccess(String requestId, ServerResponse<List<Message>> response) {
				// do nothing
			}
			
			@Override
			public void onError(String requestId, List<ServerResponse.ResultError> errors) {
				// do nothing
			}
		}, request, false);
	}
	
	@Override
	public void onResume() {
		if (adManager != null) {
			// Ad refresh runs every 30 while visible and is set to 0 in onPause. The null check
			// covers an AdManager that onCreate could not obtain.
			adManager.setRefreshInterval(30);
		}
		super.onResume();
	}
	
	@Override
	public void onPause() {
		if (adManager != null) {
			adManager.setRefreshInterval(0);
		}
		super.onPause();
	}
}
