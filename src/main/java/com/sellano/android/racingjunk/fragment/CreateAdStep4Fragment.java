/*
 * Runs the last wizard step for posting or editing an ad: it lists the selected upgrades with
 * their summed price, lets the user remove one, and on checkout drives a chain of server calls and
 * sharing steps. doPostAdAndUpgrade acts as a step machine: each call starts only the first
 * unfinished step, and that step's success callback (or the activity result it waits for) calls it
 * again. Progress is kept in shared state: the ad id, per-photo uploaded flags, adUrl, the payment
 * fields, and flags on the parent activity for upgrade, edit, Twitter and Facebook. The fixed
 * order is create, pay, upload photos, edit, fetch link, tweet, share on Facebook, then a success
 * dialog that returns the ad.
 */
package com.sellano.android.racingjunk.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.adapter.SimpleAdapter;
import com.sellano.android.racingjunk.api.ApiCallAsyncTaskPool;
import com.sellano.android.racingjunk.api.Callback;
import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestFactory;
import com.sellano.android.racingjunk.api.ServerResponse;
import com.sellano.android.racingjunk.api.method.PostAd;
import com.sellano.android.racingjunk.data.Ad;
import com.sellano.android.racingjunk.data.PaymentProfile;
import com.sellano.android.racingjunk.data.PhotoVideo;
import com.sellano.android.racingjunk.data.RjIntent;
import com.sellano.android.racingjunk.data.Upgrade;
import com.sellano.android.racingjunk.dialog.ConfirmDialogFragment;
import com.sellano.android.racingjunk.dialog.MessageDialogFragment;
import com.sellano.android.racingjunk.dialog.ProgressDialogFragment;
import com.sellano.android.racingjunk.styler.UpgradeStyler;
import com.sellano.android.racingjunk.util.Formatter;
import com.sellano.android.racingjunk.util.Logger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The step-4 of the Post-Ad and Edit-Ad processes where
 * the user reviews the selected upgrades and checks out. It's a wizard step.
 *
 */
public class CreateAdStep4Fragment extends CreateAdStepFragment implements
        View.OnClickListener {

    /**
     * Public no-argument constructor, which the fragment framework needs to re-create this
     * fragment.
     */
    public CreateAdStep4Fragment() {
    }

    private TextView textTitle;
    private TextView textTotalPrice;
    private ListView listView;
    private SimpleAdapter<Upgrade> adapter;

    private ProgressDialogFragment progressDialog;

    /**
     * Saved payment profile chosen in the payment flow (result for request code 1002); zero or
     * less means none, and doUpgradeAd then sends paymentProfile instead.
     */
    private long paymentProfileId;
    /**
     * Card payment data returned for request code 1004; it is used only when paymentProfileId is
     * not positive.
     */
    private PaymentProfile paymentProfile;

    /**
     * Link to the posted ad, filled by the info request and shared to Twitter and Facebook; while
     * empty, sharing steps first fetch it.
     */
    private String adUrl;

    /**
     * Given to every row's styler, so a delete tap on a row asks for confirmation before the
     * upgrade is removed.
     */
    private UpgradeStyler.OnDeleteListener onDeleteListener = new UpgradeStyler.OnDeleteListener() {

        @Override
        public void onDelete(Upgrade upgradeProduct) {
            showDialogForUpgradeDeletion(upgradeProduct);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_ad_step4, null);
        textTitle = (TextView) view.findViewById(R.id.textTitle);
        textTotalPrice = (TextView) view.findViewById(R.id.textTotalPrice);
        listView = (ListView) view.findViewById(android.R.id.list);
        Button buttonCheckoutPostAd = (Button) view
                .findViewById(R.id.buttonCheckoutPostAd);
        buttonCheckoutPostAd.setOnClickListener(this);

        // Rows are not selectable; the only row action is the delete tap handled by the styler.
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        UpgradeStyler styler = new UpgradeStyler(getActivity());
        styler.setOnClickListener(onDeleteListener);
        // The adapter starts empty and is filled by fillData once the activity exists.
        adapter = new SimpleAdapter<Upgrade>(getActivity(), styler);
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Filled here rather than in onCreateView so the views and the activity are both
        // available.
        fillData();
    }

    @Override
    public void fillData() {
        // Also called after an upgrade is removed, to refresh title, total and list together.
        List<Upgrade> upgrades = getAdUpgrades();
        int upgradesCount = upgrades.size();
        String title;
        // Three title forms by count, each given the count as format argument: 0 gives the
        // no-upgrades title, 1 the single form, 3 the plural form with 3.
        if (upgrades.isEmpty()) {
            title = getString(R.string.label_noUpgradesTitle, upgradesCount);
        } else if (upgradesCount == 1) {
            title = getString(R.string.label_singleUpgradeTitle, upgradesCount);
        } else {
            title = getString(R.string.label_upgradesTitle, upgradesCount);
        }
        textTitle.setText(title);
        // Sums each upgrade's total price, e.g. 9.99 + 4.99 gives 14.98 before formatting.
        double total = 0D;
        for (Upgrade upgrade : upgrades) {
            total += upgrade.getTotalPrice();
        }
        textTotalPrice.setText(Formatter.formatPrice(total));
        adapter.setItems(upgrades);
    }

    @Override
    public void onClickView(View view) {
        // ignore
    }

    /**
     * Each pass checks the steps in order and starts only the first one not yet done; the async
     * callback calls this method again, so the chain advances one step per call. Any error stops
     * the chain where it is; pressing checkout again re-enters here and skips the steps already
     * marked done.
     */
    private void doPostAdAndUpgrade() {
        final Ad ad = getAd();
        PhotoVideo video = parentActivity.getVideo();

        List<PhotoVideo> photosForUpload = getPhotosForUpload();

        // An id of 0 means the ad does not exist on the server yet; only the first local photo
        // travels with the create request, the rest are uploaded in step (3).
        if (ad.getId() == 0) {
            // (1) Post the ad
            PhotoVideo photo = null;
            if (!photosForUpload.isEmpty()) {
                photo = photosForUpload.get(0);
            }
            // Passing whether a video exists decides if step (4) is still needed after creation,
            // since the video is only sent by the edit request.
            doPostAd(ad, photo, video == null ? false : true);
        } else if (!getAdUpgrades().isEmpty() && !parentActivity.isUpgradeAdDone()) {
            // (2) Process payment
            doUpgradeAd(ad, getAdUpgrades(), paymentProfileId, paymentProfile);
        } else if (!photosForUpload.isEmpty()) {
            // (3) Upload photos
            doUploadPhotos(ad, photosForUpload);
        } else if (!isEditDone()) {
            // (4) Edit Ad
            doEditAd(ad, video);
        } else if (TextUtils.isEmpty(adUrl)
                && (ad.isTwitterSelected() || ad.isFacebookSelected())) {
            // (5) Get fb and twitter link
            doGetFacebookAdInfo(ad);
        } else if (ad.isTwitterSelected() && !parentActivity.isPostOnTwitterDone()) {
            // The flag is set before launching so that returning from the tweet screen, or
            // dismissing the no-app dialog, moves on to the next step whatever the user did.
            parentActivity.setPostOnTwitterDone(true);
            // (6) Post on Twitter
            doPostOnTwitter(ad, adUrl);
        } else if (ad.isFacebookSelected() && !parentActivity.isPostOnFacebookDone()) {
            // Set before sharing for the same reason as the Twitter flag: the activity result then
            // continues to the final step.
            parentActivity.setPostOnFacebookDone(true);
            doPostOnFacebook(ad, adUrl);
        } else {
            // Final step: confirming the success dialog returns the ad to the caller under the
            // "ad" extra with RESULT_OK and closes the activity.
            String message = getString(R.string.message_post_ad_successful);
            MessageDialogFragment dialogFragment = MessageDialogFragment
                    .newInstance(message, R.string.button_ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                    Intent data = new Intent();
                                    data.putExtra("ad", ad);
                                    getActivity().setResult(Activity.RESULT_OK, data);
                                    getActivity().finish();
                                }
                            }, false);
            dialogFragment.show(getActivity().getSupportFragmentManager(),
                    "post_ad_success_dialog");
        }

    }

    /**
     * Returns local photos still to upload; videos are skipped. A URL starting with "http" marks a
     * photo already on the server: it is never uploaded, but if it is the default image its id
     * becomes the ad's default image id. E.g. [remote default, local uploaded, local new, video]
     * returns [local new] and sets the default to the remote photo's id.
     */
    private List<PhotoVideo> getPhotosForUpload() {
        List<PhotoVideo> photos = getAdPhotos();
        List<PhotoVideo> temp = new ArrayList<PhotoVideo>();
        for (PhotoVideo photo : photos) {
            if (!photo.isVideo()) {
                if (photo.getUrl().startsWith("http")) {
                    if (photo.isDefaultImage()) {
                        getAd().setDefaultImageId(photo.getId());
                    }
                    continue;
                } else if (!photo.isUploaded()) {
                    temp.add(photo);
                }
            }
        }
        return temp;
    }

    /**
     * A positive profile id selects the saved-profile form of the upgrade request; otherwise the
     * card data object is sent.
     */
    private void doUpgradeAd(Ad ad, List<Upgrade> upgradeProducts, long paymentProfileId, PaymentProfile paymentProfile) {
        ServerRequest<Boolean> serverRequest;
        if (paymentProfileId > 0) {
            serverRequest = new ServerRequestFactory().makeUpgradeAdRequest(ad,
                    upgradeProducts, paymentProfileId);
        } else {
            serverRequest = new ServerRequestFactory().makeUpgradeAdRequest(ad,
                    upgradeProducts, paymentProfile);
        }

        Callback<Boolean> upgradeCallback = new Callback<Boolean>() {

            @Override
            public void onSuccess(String requestId,
                    ServerResponse<Boolean> response) {
                // The done flag is set even when the fragment is no longer active, so a later
                // checkout does not charge again.
                if (parentActivity != null) {
                    parentActivity.setUpgradeAdDone(true);
                }
                // The chain continues only while the fragment is active; otherwise it stops after
                // recording success.
                if (isActive()) {
                    showToastMessage(getString(R.string.message_upgrade_ad_successful));
                    doPostAdAndUpgrade();
                }
            }

            @Override
            public void onError(String requestId,
                    List<ServerResponse.ResultError> errors) {
                // Marking the failure makes the next checkout go through the payment process again
                // rather than reuse the same payment data.
                parentActivity.setPaymentProcessFailed(true);
                // A single error with code 1091 gets the try-again dialog; any other error list is
                // shown in the generic errors dialog.
                if (errors.size() == 1 && errors.get(0).getErrorCode() == 1091) {
                    showUpgradeProcessingErrorDialog();
                } else {
                    showResponseErrorsDialog(errors);
                }
            }
        };
        doApiCall(upgradeCallback, serverRequest, true);
    }

    /**
     * The image is optional and is sent together with the create request.
     */
    private void doPostAd(final Ad ad, final PhotoVideo image, final boolean hasToCallEditAfter) {
        ServerRequest<Long> serverRequest = new ServerRequestFactory()
                .makePostAdRequest(ad, image);
        final Callback<Long> newAdCallback = new Callback<Long>() {
            @Override
            public void onSuccess(String requestId, ServerResponse<Long> response) {
                // The new server id is stored on the ad, which makes the next pass skip step (1)
                // and lets later requests refer to it.
                long id = response.getResultData();
                ad.setId(id);
                // Flagging the first photo keeps getPhotosForUpload from sending it a second time
                // in step (3).
                if (image != null) {
                    image.setUploaded(true);
                }

                if (isActive()) {
                    showToastMessage(getString(R.string.message_create_ad_successful));
                    // Edit counts as done only when there is no video; with a video, step (4) runs
                    // later to attach it.
                    setEditDone(!hasToCallEditAfter);
                    doPostAdAndUpgrade();
                }
            }

            @Override
            public void onError(String requestId, List<ServerResponse.ResultError> errors) {
                boolean exitOnDismiss = false;
                // Only when the single error is the maximum-ad-limit code does dismissing the
                // dialog exit; other errors leave the user on this step.
                if (errors.size() == 1 && errors.get(0).getErrorCode() == PostAd.ERROR_MAXIMUM_AD_LIMIT) {
                    exitOnDismiss = true;
                }
                showResponseErrorsDialog(errors, exitOnDismiss);
            }
        };
        doApiCall(newAdCallback, serverRequest, true);
    }

    private void doEditAd(Ad ad, PhotoVideo video) {
        Callback<Long> editAdCallback;

        // The video is to be removed when the ad has none now but the parent still holds an
        // original video URL.
        boolean isRemoveVideo = video == null
                && !TextUtils.isEmpty(parentActivity.getOriginalVideo()) ? true
                : false;

        // A current video's URL is copied onto the ad so the edit request sends it.
        if (!isRemoveVideo && video != null) {
            ad.setVideoUrl(video.getUrl());
        }

        ServerRequest<Ad> serverRequest = new ServerRequestFactory()
                .makeEditAdRequest(ad, isRemoveVideo);
        editAdCallback = new Callback<Long>() {

            @Override
            public void onSuccess(String requestId,
                    ServerResponse<Long> response) {
                if (isActive()) {
                    showToastMessage(getString(R.string.message_edit_ad_successful));
                    // Marking edit done sends the next pass on to sharing or to the success
                    // dialog.
                    setEditDone(true);
                    doPostAdAndUpgrade();
                }
            }

            @Override
            public void onError(String requestId,
                    List<ServerResponse.ResultError> errors) {
                showResponseErrorsDialog(errors);
            }
        };
        doApiCall(editAdCallback, serverRequest, true);
    }

    /**
     * Builds one upload request per photo and runs them through a task pool that shares one
     * progress dialog.
     */
    private void doUploadPhotos(Ad ad, final List<PhotoVideo> photos) {
        ServerRequestFactory requestFactory = new ServerRequestFactory();
        LinkedList<ServerRequest> requests = new LinkedList<ServerRequest>();
        for (PhotoVideo image : photos) {
            ServerRequest<Ad> doEditAdRequest = requestFactory
                    .makeEditAdUploadPhotoRequest(ad, image);
            requests.add(doEditAdRequest);
        }

        final ProgressDialogFragment progressDialog = ProgressDialogFragment
                .newInstance();
        ApiCallAsyncTaskPool taskPool = new ApiCallAsyncTaskPool(getActivity(), new ApiCallAsyncTaskPool.RequestQueueCallback() {
            @Override
            public void onSuccess(String requestId,
                    ServerResponse response) {
                // The succeeded request's "photo_url" parameter identifies the photo: every photo
                // with an equal URL is flagged as uploaded.
                String photoUrl = (String) response.getServerRequest().getParam("photo_url");
                if (isActive()) {
                    // Counting the photos still not uploaded lets the chain resume exactly once,
                    // when the last upload succeeds in any order: with three photos the count goes
                    // 2, 1, then 0.
                    int notYetUploaded = 0;
                    for (PhotoVideo image : photos) {
                        if (image.getUrl().equals(photoUrl)) {
                            image.setUploaded(true);
                        }
                        if (!image.isUploaded()) {
                            notYetUploaded++;
                        }
                    }
                    if (notYetUploaded == 0) {
                        showToastMessage(getString(R.string.message_update_ad_images_successful));
                        doPostAdAndUpgrade();
                    }
                }
            }
            
            @Override
            public void onPreExecute() {
                // Shown before the pool starts and dismissed in onPostExecute once it ends.
                progressDialog.show(getActivity().getSupportFragmentManager(), "progress_dialog");
            }
            
            @Override
            public void onPostExecute() {
                if (progressDialog.isShowing()) {
                    // dismissAllowingStateLoss avoids the exception a plain dismiss throws after
                    // the activity has saved its state.
                    progressDialog.dismissAllowingStateLoss();
                }
            }
            
            @Override
            public void onFail(String requestId, ServerResponse response) {
                // On a failed upload the chain stops; photos already flagged stay flagged, so the
                // next checkout only retries the rest.
                if (isActive()) {
                    showErrorDialog(getString(R.string.error_server_request,
                            response.getReasonPhrase()));
                }
            }
            
            @Override
            public void onError(String requestId, ServerResponse response) {
                showResponseErrorsDialog(response.getErrors());
            }
        }, true);
        // The pool listens for the progress dialog's dismissal, tying the dialog's lifetime to the
        // running uploads.
        progressDialog.setOnDismissListener(taskPool);
        taskPool.execute(requests);
    }

    /**
     * Requests the ad's sharing info by id and keeps the "url" entry as adUrl, which step (5)
     * tests and the sharing steps send.
     */
    protected void doGetFacebookAdInfo(final Ad ad) {
        ServerRequest<Map<String, String>> serverRequest = new ServerRequestFactory()
                .makeGetFacebookAdInfoRequest(ad.getId());

        Callback<Map<String, String>> getFacebookAdInfoCallback = new Callback<Map<String, String>>() {

            @Override
            public void onSuccess(String requestId,
                    ServerResponse<Map<String, String>> response) {
                Map<String, String> result = response.getResultData();
                adUrl = result.get("url");
                if (isActive()) {
                    doPostAdAndUpgrade();
                }
            }

            @Override
            public void onError(String requestId,
                    List<ServerResponse.ResultError> errors) {
                showResponseErrorsDialog(errors);
            }
        };

        doApiCall(getFacebookAdInfoCallback, serverRequest, true);
    }

    /**
     * Returns from Facebook and Twitter continue the chain whatever the result code, as their done
     * flags were set before launch. Payment results (1002 for a saved profile, 1004 for card data)
     * continue only with RESULT_OK; a cancel leaves the chain stopped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RjIntent.REQUEST_POST_ON_FACEBOOK) {
            doPostAdAndUpgrade();
        } else if (requestCode == RjIntent.REQUEST_POST_ON_TWITTER) {
            doPostAdAndUpgrade();
        } else if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            // A missing extra gives -1, which makes doUpgradeAd fall back to the card data.
            paymentProfileId = data.getLongExtra("payment_profile_id", -1L);
            doPostAdAndUpgrade();
        } else if (requestCode == 1004 && resultCode == Activity.RESULT_OK) {
            paymentProfile = (PaymentProfile) data.getSerializableExtra("card_payment_data");
            doPostAdAndUpgrade();
        }
    }

    /**
     * Marks the process as started, which makes back press ask for confirmation. Because && binds
     * tighter than ||, payment starts when no profile id and no card data are set, or when the
     * last payment failed; otherwise, or with no upgrades, the chain runs directly.
     */
    public void doPostAndCheckout() {
        parentActivity.setAdPostingProcessStarted();
        Logger.d(this, "doPostAndCheckout()...");

        if (getAdUpgrades().isEmpty()) {
            doPostAdAndUpgrade();
        } else if (paymentProfileId <= 0 && paymentProfile == null || parentActivity.isPaymentProcessFailed()) {
            Logger.d(this, "doPostAndCheckout().");
            startPaymentProcess(paymentProfile);
        } else {
            doPostAdAndUpgrade();
        }
    }
    /**
     * Left empty; onClick still calls it before checkout.
     */
    @Override
    public void fillAdData() {
    }

    /**
     * Always returns true; once posting has started it first asks whether to leave with the work
     * unfinished.
     */
    @Override
    public boolean onBackPressed() {
        if (parentActivity.isAdPostingProcessStarted()) {
            showConfirmUnfinishedPostingDialog();
        }
        return true;
    }

    /**
     * The positive button returns the ad as it stands, including any server id from a partial
     * post, with RESULT_OK and closes the activity; cancel only dismisses.
     */
    private void showConfirmUnfinishedPostingDialog() {
        ConfirmDialogFragment dialogFragment = ConfirmDialogFragment
                .newInstance(R.string.confirmExitWithUnfinishedProcess,
                        R.string.button_ok, R.string.button_cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                                switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Exit but return posted ad
                                    Intent data = new Intent();
                                    data.putExtra(
                                            "ad",
                                            getAd());
                                    parentActivity.setResult(
                                            Activity.RESULT_OK, data);
                                    parentActivity.finish();
                                    break;
                                }
                            }
                        }, false);
        dialogFragment.show(parentActivity.getSupportFragmentManager(),
                "unfinished_ad_post_confirmation_dialog");
    }

    /**
     * Confirming removes the upgrade by SKU and calls fillData so title, total and list reflect
     * the change.
     */
    private void showDialogForUpgradeDeletion(final Upgrade upgradeProduct) {
        MessageDialogFragment dialogFragment = MessageDialogFragment
                .newInstance(getString(R.string.confirmDeleteUpgrade),
                        R.string.button_remove, R.string.button_dontRemove,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                                switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    unSelectAdUpgrade(upgradeProduct.getSku());
                                    fillData();
                                    break;
                                }
                            }
                        }, false);
        dialogFragment.show(getActivity().getSupportFragmentManager(),
                "delete_upgrade_dialog");
    }

    /**
     * Finds activities that handle a plain-text SEND and targets the first whose package starts
     * with "com.twitter.android" explicitly; returns null when none is installed.
     */
    private Intent createTweetAdIntent() {
        Intent tweetIntent = new Intent("android.intent.action.SEND");
        tweetIntent.setType("text/plain");

        final PackageManager packageManager = getActivity().getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(
                tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo resolveInfo : list) {
            if (resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
                tweetIntent.setClassName(resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name);
                return tweetIntent;
            }
        }
        return null;
    }

    /**
     * Without the app an info dialog is shown whose OK continues the chain, since the Twitter flag
     * is already set.
     */
    protected void doPostOnTwitter(Ad ad, String adUrl) {
        Intent tweetIntent = createTweetAdIntent();
        if (tweetIntent != null) {
            tweetIntent.putExtra(Intent.EXTRA_TEXT, adUrl);
            startActivityForResult(tweetIntent, RjIntent.REQUEST_POST_ON_TWITTER);
        } else {
            String message = getString(R.string.alertDialogTwitterInfo);
            MessageDialogFragment dialogFragment = MessageDialogFragment
                    .newInstance(message, R.string.button_ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                    doPostAdAndUpgrade();
                                }
                            }, false);
            dialogFragment.show(getActivity().getSupportFragmentManager(),
                    "error_twitter_dialog");
        }
    }

    /**
     * Without an active session it logs in first, and the login callback calls this method again
     * once the user is fetched.
     */
    protected void doPostOnFacebook(final Ad ad, String fbLink) {
        if (Session.getActiveSession() == null) {
            doFacebookLogin(ad, this, fbLink);
        } else if (isActive()) {
            // The request code routes the share result to onActivityResult, which continues the
            // chain.
            FacebookDialog.ShareDialogBuilder builder = new FacebookDialog.ShareDialogBuilder(getActivity())
                    .setLink(fbLink)
                    .setName(ad.getTitle())
                    .setRequestCode(RjIntent.REQUEST_POST_ON_FACEBOOK)
                    .setFragment(this);
            if (builder.canPresent()) {
                FacebookDialog shareDialog = builder.build();
                shareDialog.present();
            }
        }
    }

    /**
     * Keeps one progress dialog at a time; a second call while one exists does nothing.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialogFragment.newInstance();
            progressDialog.show(getActivity().getSupportFragmentManager(),
                    "indeterminate_progress_dialog");
        }
    }

    /**
     * The reference is cleared even when the dialog is not showing, so the next showProgressDialog
     * creates a new one.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismissAllowingStateLoss();
        }
        progressDialog = null;
    }

    /**
     * Opens the active session with login UI allowed; after it opens, a "me" request fetches the
     * user, and only a non-null user leads back to doPostOnFacebook.
     */
    protected void doFacebookLogin(final Ad ad, Fragment fragment,
            final String fbLink) {
        Session.openActiveSession(getActivity(), true,
                new Session.StatusCallback() {
                    @Override
                    public void call(Session session, SessionState state,
                            Exception exception) {
                        if (session.isOpened()) {
                            Request.newMeRequest(session,
                                    new Request.GraphUserCallback() {
                                        @Override
                                        public void onCompleted(GraphUser user,
                                                Response response) {
                                            if (user != null) {
                                                doPostOnFacebook(ad, fbLink);
                                            }
                                        }
                                    }).executeAsync();
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.buttonCheckoutPostAd:
            // Ad data is collected before checkout so the chain works on the latest values.
            fillAdData();
            doPostAndCheckout();
            break;
        }
    }

    /**
     * The message depends on whether the ad is new or being edited; the dialog cannot be
     * cancelled, so the user must press try again, which restarts payment with the last card data.
     */
    private void showUpgradeProcessingErrorDialog() {
        MessageDialogFragment dialogFragment = MessageDialogFragment
                .newInstance(
                        getString(parentActivity.isNewAd() ? R.string.error_post_ad_upgrade_failed
                                : R.string.error_edit_ad_upgrade_failed),
                        R.string.button_try_again,
                        0,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                                switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    startPaymentProcess(paymentProfile);
                                    break;
                                }
                            }
                        }, false);
        dialogFragment.setCancelable(false);
        dialogFragment.show(parentActivity.getSupportFragmentManager(),
                "no_confirmation_dialog");
    }
}
