package com.sellano.android.racingjunk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.activity.GalleryPicker;
import com.sellano.android.racingjunk.adapter.CategoryAdapter;
import com.sellano.android.racingjunk.adapter.CountryAdapter;
import com.sellano.android.racingjunk.adapter.MakeAdapter;
import com.sellano.android.racingjunk.adapter.ModelAdapter;
import com.sellano.android.racingjunk.adapter.SimpleAdapter;
import com.sellano.android.racingjunk.adapter.StateSpinnerAdapter;
import com.sellano.android.racingjunk.adapter.SubModelAdapter;
import com.sellano.android.racingjunk.adapter.YearAdapter;
import com.sellano.android.racingjunk.api.ApiCallAsyncTaskPool;
import com.sellano.android.racingjunk.api.Callback;
import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestFactory;
import com.sellano.android.racingjunk.api.ServerResponse;
import com.sellano.android.racingjunk.data.Ad;
import com.sellano.android.racingjunk.data.Category;
import com.sellano.android.racingjunk.data.Image;
import com.sellano.android.racingjunk.data.LookUpList;
import com.sellano.android.racingjunk.data.Make;
import com.sellano.android.racingjunk.data.Model;
import com.sellano.android.racingjunk.data.PhotoVideo;
import com.sellano.android.racingjunk.data.SubModel;
import com.sellano.android.racingjunk.data.Upgrade;
import com.sellano.android.racingjunk.data.Year;
import com.sellano.android.racingjunk.dialog.ConfirmDialogFragment;
import com.sellano.android.racingjunk.dialog.ListDialogFragment;
import com.sellano.android.racingjunk.dialog.MessageDialogFragment;
import com.sellano.android.racingjunk.dialog.MessageOptionsListDialogFragment;
import com.sellano.android.racingjunk.dialog.ProgressDialogFragment;
import com.sellano.android.racingjunk.dialog.TextInputDialog;
import com.sellano.android.racingjunk.styler.BaseStyler;
import com.sellano.android.racingjunk.styler.ListItemStyler;
import com.sellano.android.racingjunk.styler.ViewHolder;
import com.sellano.android.racingjunk.util.DeviceHelper;
import com.sellano.android.racingjunk.util.Formatter;
import com.sellano.android.racingjunk.util.Logger;
import com.sellano.android.racingjunk.util.Navigator;
import com.sellano.android.racingjunk.view.HorizontalListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Lint's newer-API check is suppressed for the whole class, so calls such as View.setBackground,
 * which are used throughout to reset highlighted fields, are not flagged.
 */
@SuppressLint("NewApi")
public class CreateAdStep1Fragment extends CreateAdStepFragment implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {

	public static final int MEDIA_TYPE_IMAGE = 1;
	private static final int REQUEST_PICK_PHOTO_FROM_GALLERY = 1;
	private static final int REQUEST_PICK_PHOTO_FROM_CAMERA = 2;
	
	/**
	 * Shared tile items for the strip. Their negative ids (-1 add photo, -2 add video) are what
	 * the click handlers dispatch on and what countPhotosOnGallery excludes. The same static
	 * instances are reused wherever a tile is added, removed or looked up.
	 */
	private static final PhotoVideo ADD_PHOTO = new PhotoVideo(-1, null, R.drawable.ic_pic);
	private static final PhotoVideo ADD_VIDEO = new PhotoVideo(-2, null, R.drawable.ic_video);
	
	private EditText textAdTitle, textAdSubTitle, textAskingPrice, textAddress1, textAddress2, textCity, 
	textZipcode, textState, textPhone;
	/**
	 * Price labels beside the upgrade checkboxes, filled by updateUpgradesPrices from the upgrade
	 * product list.
	 */
	private TextView textPhotoGalleryPrice, textSuperSizeImagePrice, textAddVideoPrice;
	
	/**
	 * The first six spinners form a cascade: each stays GONE until the previous level's selection
	 * loads data for it. Every loaded list starts with a prompt entry at position 0, which is why
	 * position 0 means "nothing chosen" everywhere below.
	 */
	private Spinner spinnerCategory, spinnerSubCategory, spinnerYear, spinnerMake, spinnerModel, 
    spinnerSubModel, spinnerCountry, spinnerStatePrefecture;
	
	/**
	 * Each checkbox toggles one upgrade SKU in onClick: super size is CLAD-S, gallery is CLAD-G
	 * and video is CLAD-M.
	 */
	private CheckBox chkboxAddaVideo, chkboxPhotoGallery, chkboxSuperSizeImage;
	private HorizontalListView listPhotosVideos;
	private Button buttonContinue;
	/**
	 * Backs the horizontal strip. It holds the add-photo tile (at index 0 while more photos fit),
	 * either the video or the add-video tile next to it, and the ad's photos, which are appended
	 * at the end as they are added.
	 */
	private SimpleAdapter<PhotoVideo> imageViewAdapter;
	
	/**
	 * Spinner adapters. The category-chain adapters are replaced with a new instance each time
	 * their list arrives.
	 */
	private StateSpinnerAdapter stateAdapter;
	private CategoryAdapter categoryAdapter, subCategoryAdapter;
	private MakeAdapter makeAdapter;
	private SubModelAdapter subModelAdapter;
	private ModelAdapter modelAdapter;
	private YearAdapter yearAdapter;
	private CountryAdapter countryAdapter;
	
	/**
	 * URI used to store a newly taken photo.
	 */
	private Uri imageUri;
	/**
	 * Used by ImageStyler to build thumbnails for photos that carry a MediaStore thumbnail id.
	 */
	private ContentResolver contentResolver;
	/**
	 * Upper bound on the photos kept for the ad, set only through setHasGalleryUpgrade: 25 with
	 * the gallery upgrade and 1 without. addPhoto refuses new photos at this count, and
	 * checkPhotosWithUpgrades trims any excess.
	 */
	private int maxPhotos = 1;
	/**
	 * Becomes true after a photo is deleted on the server, so that discarding the other edits
	 * still hands the changed Ad back to the caller as a result. A failed delete sets it back to
	 * false.
	 */
	private boolean hasDeletedPhotos = false;
	/**
	 * True when the logged-in user's membership level is anything other than "basic". Members see
	 * the subtitle field, start with all upgrade checkboxes checked, and may add a video without
	 * the CLAD-M upgrade.
	 */
	private boolean isClubMember = false;
	/**
	 * Taken from the selected category or subcategory. The value "make_model_year" makes
	 * updateAdTitle build the title from the chain and lock the field; any other value unlocks the
	 * field and clears it.
	 */
	private String titleType = "title";
	/**
	 * Captured before any highlighting is applied, so updateMandatoryField and the text watcher
	 * can restore the normal look after marking empty mandatory fields.
	 */
	private Drawable editTextNormalBackground, spinnerNormalBackground;

	/**
	 * Handles taps on strip items by id. The -1 tile offers photo sources and the -2 tile asks for
	 * a video link. Any other photo opens a full-screen gallery of all photos, and a video is
	 * either played or shown as embedded content.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			PhotoVideo item = (PhotoVideo) parent.getItemAtPosition(position);
			if (item.getId() == -1) {
				showPhotoOptions();
			} else if (item.getId() == -2) {
				showVideoUrlDialog(false);
			} else if (!item.isVideo()) {
				// Builds the photo list for the gallery viewer and finds where the tapped photo
				// lands in it. For example, with strip items [add-photo tile, video, p1, p2],
				// tapping p2 skips the tile (null url) and the video, gives p1 index 0 and p2
				// index 1, so the viewer opens at 1.
				List<PhotoVideo> items = imageViewAdapter.getItems();
				ArrayList<Image> photos = new ArrayList<Image>();
				int selectedPosition = 0;
				int photoIndex = 0;
				for (PhotoVideo photoVideo : items) {
					if (!TextUtils.isEmpty(photoVideo.getUrl()) && !photoVideo.isVideo()) {
						photos.add(new Image(photoVideo.getUrl()));
						// Compared by reference, so the tapped instance itself is located even if
						// another item has an equal url.
						if (item == photoVideo) {
							selectedPosition = photoIndex;
						}
						photoIndex++;
					}
				}
				Navigator.showPhotosFullView(parentActivity, photos, selectedPosition);
			} else {
				// The content url is preferred over url when it is present, matching how
				// fillAdData picks the video url stored in the Ad.
				String videoUrl = item.getContentUrl() != null ? item.getContentUrl() : item.getUrl();
				boolean isValidUrl = true;
				try {
					Uri.parse(videoUrl);
				} catch (ParseException e) {
					isValidUrl = false;
				}
				/*
				 * Embed codes are shown in the full view, plain links are played directly.
				 */
				if (!videoUrl.startsWith("<iframe") && !videoUrl.startsWith("<embed") && isValidUrl) {
					// Plain links go to the device's player. Markup that starts with an iframe or
					// embed tag, or a string whose parse threw, is shown in the in-app video view
					// instead.
					DeviceHelper.playVideo(parentActivity, videoUrl);
				} else {
					Navigator.showVideoFullView(CreateAdStep1Fragment.this, videoUrl);
				}
			}
		}
	};

	/**
	 * A long press on a real photo or video opens an options dialog whose entries depend on the
	 * item: video options for a video, a remove-only list when it is the last photo, and the full
	 * image options otherwise.
	 */
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			PhotoVideo item = (PhotoVideo) parent.getItemAtPosition(position);
			// Returning true consumes the press, so nothing else reacts to a long press on a tile.
			if (item.getId() == -1 || item.getId() == -2) {
				// The add photo / add video placeholders have no options.
				return true;
			}
			// A single remaining photo gets the remove-only option array.
			// showGalleryItemOptionDialog then maps only index 0 (remove) for it, instead of also
			// treating index 1 as setDefaultImage.
			boolean isOnlyPhotoOnGallery = countPhotosOnGallery() == 1;
			int optionId;
			if (item.isVideo()) {
				optionId = R.array.arrayVideoOptions;
			} else if (isOnlyPhotoOnGallery) {
				optionId = R.array.arrayImageRemoveOption;
			} else {
				optionId = R.array.arrayImageOptions;
			}
			showGalleryItemOptionDialog(item, optionId, item.isVideo(), isOnlyPhotoOnGallery);
			return false;
		}
	};
    
	/**
	 * Decides membership before any view exists, so non-basic users get the 25-photo limit right
	 * away. It also registers the screen name for analytics tracking.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentResolver = getActivity().getContentResolver();
		// getLoggedInUser() must return a user here. The literal is compared first, so a null
		// membership level counts as a member rather than throwing.
		if (!"basic".equals(getPersistenceManager().getLoggedInUser().getMembershipLevelType())) {
			setHasGalleryUpgrade(true);
			isClubMember = true;
		}
		setupScreenForGoogleAnalytics("CreateAdGeneral");
	}

	/**
	 * Inflates the form, keeps references to every widget, wires the listeners, and seeds the
	 * strip and the country and state spinners. No Ad data is shown yet; that happens in fillData,
	 * called from onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_create_ad_step1, null);

		textAdTitle = (EditText)view.findViewById(R.id.edtxtAdTitle);
		// Saved before any highlight is applied so it can be put back later. All EditTexts are
		// given this same background when restored.
		editTextNormalBackground = textAdTitle.getBackground();
		textAdSubTitle = (EditText)view.findViewById(R.id.edtxtAdSubTitle);
		textAskingPrice = (EditText)view.findViewById(R.id.edtxtAskingPrice);
		textAddress1 = (EditText)view.findViewById(R.id.edtxtAddress1);
		textAddress2 = (EditText)view.findViewById(R.id.edtxtAddress2);
		textCity = (EditText)view.findViewById(R.id.edtxtCity);
		textZipcode = (EditText)view.findViewById(R.id.edtxtZipcode);
		textState = (EditText)view.findViewById(R.id.edtxtStateOrPref);
		textPhone = (EditText)view.findViewById(R.id.edtxtPhone);
		
		spinnerCategory = (Spinner)view.findViewById(R.id.spinnerCategory);
		spinnerSubCategory = (Spinner)view.findViewById(R.id.spinnerSubCategory);
		spinnerYear = (Spinner)view.findViewById(R.id.spinnerYear);
		spinnerMake = (Spinner)view.findViewById(R.id.spinnerMake);
		spinnerModel = (Spinner)view.findViewById(R.id.spinnerModel);
		spinnerSubModel = (Spinner)view.findViewById(R.id.spinnerSubModel);
		spinnerCountry = (Spinner)view.findViewById(R.id.spinnerCountry);
		spinnerStatePrefecture = (Spinner)view.findViewById(R.id.spinnerStateOrPref);
		// A freshly created Spinner supplies the default background used to undo the
		// mandatory-field highlight on spinners.
		spinnerNormalBackground = new Spinner(getActivity()).getBackground();
		
		chkboxSuperSizeImage = (CheckBox)view.findViewById(R.id.chboxSuperSizeImage);
		chkboxPhotoGallery = (CheckBox)view.findViewById(R.id.chbox24PhotoGallery);
		chkboxAddaVideo = (CheckBox)view.findViewById(R.id.chboxAddaVideo);
		
		buttonContinue = (Button)view.findViewById(R.id.buttonContinue);
		
		listPhotosVideos = (HorizontalListView)view.findViewById(android.R.id.list);
		listPhotosVideos.setOnItemClickListener(onItemClickListener);
		listPhotosVideos.setOnItemLongClickListener(onItemLongClickListener);
		
		textSuperSizeImagePrice = (TextView)view.findViewById(R.id.textSuperSizeImagePrice);
		textPhotoGalleryPrice = (TextView)view.findViewById(R.id.text24PhotoGalleryPrice);
		textAddVideoPrice = (TextView)view.findViewById(R.id.textAddaVideoPrice);
		
		// The strip starts with only the add-photo tile; fillData adds the photos and the video or
		// its tile.
		imageViewAdapter = new SimpleAdapter<PhotoVideo>(parentActivity, new ImageStyler(parentActivity));
		imageViewAdapter.setItem(0, ADD_PHOTO);
		listPhotosVideos.setAdapter(imageViewAdapter);
		
		countryAdapter = new CountryAdapter(parentActivity, android.R.layout.simple_spinner_item,
				LookUpList.COUNTRIES);
		countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCountry.setAdapter(countryAdapter);
		
		spinnerCountry.setOnItemSelectedListener(this);
		// Defaults the country to the US. The listener is registered first, so the resulting
		// selection callback shows the state spinner and hides the free-text state field.
		spinnerCountry.setSelection(countryAdapter.getPositionByCode("US"));

		// The state spinner is used only for the US; other countries use textState. fillAdData,
		// validateFields, isDirty and updateMandatoryField all branch on which of the two is
		// visible.
		stateAdapter = new StateSpinnerAdapter(parentActivity, android.R.layout.simple_spinner_item,
				LookUpList.STATES);
		stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerStatePrefecture.setAdapter(stateAdapter);
		
		// Formats the phone number as it is typed. The shared textWatcher is added separately
		// below.
		textPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		
		spinnerCountry.setOnItemSelectedListener(this);
		spinnerCategory.setOnItemSelectedListener(this);
		spinnerStatePrefecture.setOnItemSelectedListener(this);
		spinnerSubCategory.setOnItemSelectedListener(this);
		spinnerYear.setOnItemSelectedListener(this);
		spinnerMake.setOnItemSelectedListener(this);
		spinnerModel.setOnItemSelectedListener(this);
		spinnerSubModel.setOnItemSelectedListener(this);
		
		chkboxSuperSizeImage.setOnClickListener(this);
		chkboxPhotoGallery.setOnClickListener(this);
		chkboxAddaVideo.setOnClickListener(this);
		
		// Continue is enabled from the start, and the selection handlers only ever enable it
		// again. fillAdData records missing fields in the Ad's mandatory flag instead.
		buttonContinue.setEnabled(true);
		
		// Each watched field loses its red highlight once it holds text.
		textAdTitle.addTextChangedListener(textWatcher);
		textAskingPrice.addTextChangedListener(textWatcher);
		textAddress1.addTextChangedListener(textWatcher);
		textAddress2.addTextChangedListener(textWatcher);
		textCity.addTextChangedListener(textWatcher);
		textState.addTextChangedListener(textWatcher);
		textZipcode.addTextChangedListener(textWatcher);
		textPhone.addTextChangedListener(textWatcher);
		return view;
	}

	/**
	 * fillData must run before doLoadData. fillData hides the category spinner while no adapter
	 * exists, and doLoadData's populateCategoriesSpinner then shows it and selects the Ad's stored
	 * category.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		fillData();
		doLoadData();
	}

	/**
	 * Without camera hardware, a system chooser picks an image directly. With a camera, the user
	 * chooses between the in-app GalleryPicker and taking a new picture. Both gallery routes use
	 * REQUEST_PICK_PHOTO_FROM_GALLERY: onActivityResult reads the picker's "photos" extra, or else
	 * the chooser's content uri.
	 */
	private void showPhotoOptions() {
		/*
		 *  Add any device with a camera to the select a photo dialog.
		 */
		if (!DeviceHelper.hasCameraHardware(parentActivity)) {
			Intent intentSelectPhoto = new Intent(Intent.ACTION_PICK);
			intentSelectPhoto.setType("image/*");
			startActivityForResult(
					Intent.createChooser(intentSelectPhoto, getString(
							R.string.title_select_picture)),
					REQUEST_PICK_PHOTO_FROM_GALLERY);
		} else {
			// The icons pair with the entries of arrayPhoto by index (0 gallery, 1 camera),
			// matching the switch below.
			int[] icons = { R.drawable.ic_pic, R.drawable.ic_cam_dark };
			ListDialogFragment dialogFragment = ListDialogFragment.newInstance(
					R.string.alertDialogUploadPhotoLbl, R.array.arrayPhoto, icons,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							switch (which) {
							case 0:
								Intent gallery = new Intent (parentActivity, GalleryPicker.class);
								gallery.putExtra(Intent.EXTRA_INTENT, "image");
								startActivityForResult(gallery, REQUEST_PICK_PHOTO_FROM_GALLERY);
								break;

							case 1:
								// Creates an empty MediaStore image row with a random unique
								// display name and passes its uri as EXTRA_OUTPUT, so the camera
								// app writes the picture there. imageUri is kept so
								// onActivityResult can look that row up.
								ContentValues values = new ContentValues();
										values.put(MediaStore.Images.Media.DISPLAY_NAME, UUID.randomUUID() + ".jpg");
										imageUri = getActivity().getContentResolver().insert(
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
								startActivityForResult(intent, REQUEST_PICK_PHOTO_FROM_CAMERA);
								break;

							default:
								break;
							}
						}
					}, false);
			dialogFragment.show(parentActivity.getFragmentManager(), "photo_dialog");
		}
	}
	
	/**
	 * Shows a text dialog for a video link. In edit mode the field is prefilled with the url
	 * extracted from the stored embed code; otherwise it starts empty.
	 */
	private void showVideoUrlDialog(final boolean isEdit) {
		int titleId = R.string.title_add_a_video;
		String urlTemp = "";
		if (isEdit) {
			titleId = R.string.title_edit_video;
			if (parentActivity.getVideo() != null) {
				urlTemp = Formatter.extractUrlString(parentActivity.getVideo().getUrl());
			}
		}
		final String youtubeUrl = urlTemp;

		boolean isEditable = true;
		TextInputDialog dialogFragment = TextInputDialog.newInstance(
				titleId, R.string.label_copy_paste_url, R.string.hint_youtube_url, youtubeUrl,
				R.string.button_ok, R.string.button_cancel,
				new TextInputDialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which, String text) {
						dialog.dismiss();
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							// Only changed text causes an action. Editing and clearing the field
							// removes the video. Pressing OK on an untouched dialog does nothing,
							// and an add dialog left empty also does nothing, because its text
							// equals the empty prefill.
							if (!text.equals(youtubeUrl)) {
								/*
								 * If it's editing and the text field is empty then remove the video.
								 */
								if (isEdit && TextUtils.isEmpty(text)) {
									removeVideo(parentActivity.getVideo());
								} else {
									setYoutubeUrl(text);
								}
							}
							break;
						}
					}
				}, isEditable);
		dialogFragment.show(parentActivity.getSupportFragmentManager(), "youtube_video_url_dialog");
	}
	
	/**
	 * Normalises a pasted link before adding it. youtube.com links whose video id can be extracted
	 * become an embed url, keeping https when the input started with it. Any other non-empty text
	 * is passed on unchanged, and addVideo then wraps the result in embed code.
	 */
	private void setYoutubeUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			// The host check is case-insensitive, while the https check below is made on the
			// original text and so is case-sensitive.
			if (url.toLowerCase().contains("youtube.com")) {
				String videoId = Formatter.extractYoutubeVideoId(url);
				if (videoId != null) {
					String newUrl = Formatter.createYoutubeEmbedUrlFromVideoId(videoId, url.startsWith("https"));
					addVideo(newUrl, true);
				} else {
					addVideo(url, true);
				}
			} else {
				addVideo(url, true);
			}
		}
	}
	
	/**
	 * Receives results from the photo sources. Only RESULT_OK is handled, so a cancelled pick or
	 * capture leaves everything unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_PICK_PHOTO_FROM_GALLERY && resultCode == Activity.RESULT_OK) {
			ArrayList<PhotoVideo> photos = (ArrayList<PhotoVideo>) data.getSerializableExtra("photos");
			if (photos != null) {
				Logger.v(this, "Received " + photos.size() + " images");
				// Only the last photo triggers a refresh, so the adapter is notified once per
				// batch. With three photos, index becomes 1, 2 and 3, and only the third call gets
				// true.
				int index = 0;
				for (PhotoVideo photo : photos) {
					index ++;
					addPhoto(photo, index == photos.size());
				}
			} else if (data.getData() != null) {
				// The system chooser of a device without a camera returns the image's content uri.
				String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
				Cursor cursor = new CursorLoader(getActivity(), data.getData(), projection, null, null, null).loadInBackground();
				cursor.moveToFirst();
				addPhoto(cursor.getLong(0), "file://" + cursor.getString(1), true);
				cursor.close();
			}
		} else if (requestCode == REQUEST_PICK_PHOTO_FROM_CAMERA && resultCode == Activity.RESULT_OK) {
			String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
			CursorLoader loader = new CursorLoader(getActivity(), imageUri, projection, null, null, null);
			// loadInBackground is called directly, so this query runs synchronously on the calling
			// thread.
			Cursor cursor = loader.loadInBackground();
			cursor.moveToFirst();
			long id = cursor.getLong(0);
			String realPath = cursor.getString(1);
			cursor.close();
			addPhoto(id, "file://" + realPath, true);
		}
		
	}
	
	
	/**
	 * Removes a photo everywhere it is tracked: the parent activity, the strip and the Ad's image
	 * gallery. checkPhotosWithUpgrades runs afterwards, so the add-photo tile returns once the
	 * count drops below maxPhotos.
	 */
	private void removePhoto(PhotoVideo photo) {
		parentActivity.removePhoto(photo);
		imageViewAdapter.removeItem(photo);
		checkPhotosWithUpgrades(true);
		imageViewAdapter.notifyDataSetChanged();

		Ad ad = getAd();
		List<Image> images = ad.getImageGallery();
		// Every gallery image whose url equals the photo's url is removed, so duplicates go too.
		// photo.getUrl() must not be null.
		Iterator<Image> iterator = images.iterator();
		while (iterator.hasNext()) {
			Image image = iterator.next();
			if (photo.getUrl().equals(image.getImageUrl())) {
				iterator.remove();
			}
		}
	}

	private void addPhoto(long id, String path, boolean refresh) {
		PhotoVideo photo = new PhotoVideo(id, path);
		addPhoto(photo, refresh);
	}
	
	/**
	 * Appends a photo only while fewer than maxPhotos are held; at the limit the photo is dropped
	 * without notice. For example, with maxPhotos 1 and one photo present, a second pick is
	 * ignored, and checkPhotosWithUpgrades keeps the add-photo tile out.
	 */
	private void addPhoto(PhotoVideo photo, boolean refresh) {
		int currentPhotos = getAdPhotos().size();
		if (currentPhotos < maxPhotos) {
			Logger.d(this, "Added ad photo: " + photo.getUrl());
			parentActivity.addPhoto(photo);
			imageViewAdapter.addItem(imageViewAdapter.getCount(), photo);
		}
		
		// Runs even when nothing was added, so the tile state always matches the current count.
		checkPhotosWithUpgrades(refresh);
		if (refresh) {
			imageViewAdapter.notifyDataSetChanged();
			// Scrolls the strip back to the start so the new state, including the add-photo tile,
			// is visible.
			listPhotosVideos.setSelection(0);
		}
		
	}
	
	/**
	 * Enforces maxPhotos and shows or hides the add-photo tile to match. Excess photos are removed
	 * from the end, keeping the first maxPhotos. For example, with 4 photos and the limit dropping
	 * from 25 to 1, photos 2 to 4 are removed from both getAdPhotos() and the strip.
	 */
	private void checkPhotosWithUpgrades(boolean refresh) {
		List<PhotoVideo> photos = getAdPhotos();
		int size = photos.size();
		
		if (size > maxPhotos) {
			int photoIndex = 0;
			for (Iterator<PhotoVideo> iterator = photos.iterator(); iterator.hasNext();) {
				PhotoVideo photo = iterator.next();
				photoIndex ++ ;
				if (photoIndex > maxPhotos) {
					imageViewAdapter.removeItem(photo);
					iterator.remove();
				}
			}
		}
		
		// Counted again after trimming. Below the limit the tile goes to index 0; at the limit it
		// is removed, so no more photos can be picked.
		if (getAdPhotos().size() < maxPhotos) {
			imageViewAdapter.setItem(0, ADD_PHOTO);
		} else {
			imageViewAdapter.removeItem(ADD_PHOTO);
		}
		
		imageViewAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Keeps at most one video, so any existing one is removed first. The new item gets a
	 * non-negative id taken from the adapter count, so the click handlers never mistake it for a
	 * tile, and its url is the embed code built from the link.
	 */
	private void addVideo(String path, boolean refresh) {
		if (parentActivity.getVideo() != null) {
			removeVideo(parentActivity.getVideo());
		}
		PhotoVideo video = new PhotoVideo(imageViewAdapter.getCount(), 
				Formatter.createEmbedCode(path, null), 0);
		video.setVideo(true);
		parentActivity.setVideo(video);
		// Inserted at index 1, right after the first strip item, and the add-video tile is dropped
		// since a video now exists.
		imageViewAdapter.addItem(1, video);
		imageViewAdapter.removeItem(ADD_VIDEO);
		// checkVideosWithUpgrades decides the final state. Without membership or the CLAD-M
		// upgrade, it clears the parent's video again.
		checkVideosWithUpgrades();
	}
	
	/**
	 * Clears the parent's video before the tile check, so checkVideosWithUpgrades sees no video
	 * and can offer the add-video tile again.
	 */
	private void removeVideo(PhotoVideo photoVideo) {
		parentActivity.setVideo(null);
		imageViewAdapter.removeItem(photoVideo);
		checkVideosWithUpgrades();
	}
	
	/**
	 * Shows the add-video tile only to users entitled to a video (a member, CLAD-M selected, or an
	 * edited ad that has the video upgrade) and only while no video exists. Its index is 1 when
	 * the add-photo tile is present and 0 otherwise, so it always follows that tile.
	 */
	private void checkVideosWithUpgrades() {
		int addVideoPosition = imageViewAdapter.getItems().contains(ADD_PHOTO) ? 1 : 0;
		// Users without the entitlement (membership, CLAD-M, or the edited ad's own movie upgrade)
		// lose both the stored video reference and the tile.
		if (!isClubMember && !hasAdUpgrade("CLAD-M") && !getAd().isHasMovie()) {
			parentActivity.setVideo(null);
			imageViewAdapter.removeItem(ADD_VIDEO);
		} else {
			if (parentActivity.getVideo() == null) {
				imageViewAdapter.setItem(addVideoPosition, ADD_VIDEO);
			} else {
				imageViewAdapter.removeItem(ADD_VIDEO);
			}
		}
		
		imageViewAdapter.notifyDataSetChanged();
		listPhotosVideos.setSelection(0);
	}
	
	/**
	 * Called when the video upgrade is checked. It adds the add-video tile unless one is already
	 * present: at index 1 when photos are below the limit (the add-photo tile then sits at 0), and
	 * at 0 otherwise.
	 */
	private void enableAddVideo() {
		List<PhotoVideo> items = imageViewAdapter.getItems();
		int addVidPos = 0;
		
		if (getAdPhotos().size() < maxPhotos) {
			addVidPos = 1;
		}
		if (items.contains(ADD_VIDEO) == false) {
			imageViewAdapter.addItem(addVidPos, ADD_VIDEO);
			imageViewAdapter.notifyDataSetChanged();
		}
	}
	
	private String getPath(Uri uri) {
        String path = null;
        if (uri != null) {
                String[] projection = { MediaStore.Images.Media.DATA };
                Cursor cursor = parentActivity.getContentResolver().query(uri, projection, null, null,
                                null);
                if (cursor != null) {
                        int column_index = cursor
                                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        path = cursor.getString(column_index);
                        cursor.close();
                } else
                        path = uri.getPath();
        }
        return path;
	}
	
	@Override
	public void fillAdData() {
		Ad ad = getAd();
		
		if (textAdTitle.getText().toString().isEmpty() || 
			textAskingPrice.getText().toString().isEmpty() ||
			textAddress1.getText().toString().isEmpty() ||
			textCity.getText().toString().isEmpty() ||
			textZipcode.getText().toString().isEmpty() ||
			textPhone.getText().toString().isEmpty() ||
			spinnerCategory.getSelectedItemPosition() == 0 ||
			spinnerSubCategory.getSelectedItemPosition() == 0 ||
			spinnerYear.getSelectedItemPosition() == 0 ||
			spinnerMake.getSelectedItemPosition() == 0 ||
			spinnerModel.getSelectedItemPosition() == 0 ||
			spinnerSubModel.getSelectedItemPosition() == 0) {
			ad.setMandatoryFieldEmpty(true);
		} else {
			ad.setMandatoryFieldEmpty(false);
		}
		
		ad.setTitle(textAdTitle.getText().toString());
		
		ad.setSubtitle(textAdSubTitle.getText().toString());
		
		// A price that does not parse as a float is skipped, so the Ad keeps whatever price it
		// had. For example, "1500" becomes 1500.0f.
		if (!textAskingPrice.getText().toString().isEmpty()) {
			try { 
				ad.setPrice(Float.parseFloat(textAskingPrice.getText().toString()));
			} catch (NumberFormatException e) {}
		}
		
		// A chosen subcategory takes precedence. The Ad records both names, but the category id
		// and make id come from the subcategory; otherwise the top category supplies them. A
		// selected make further down overrides makeId again.
		if (spinnerSubCategory.getVisibility() == Spinner.VISIBLE && spinnerSubCategory.getSelectedItemPosition() != 0) {
			ad.setSubCategory(((Category) spinnerSubCategory.getSelectedItem()).getName());
			ad.setCategory(((Category) spinnerCategory.getSelectedItem()).getName());
			ad.setCategoryId((int)((Category) spinnerSubCategory.getSelectedItem()).getId());
			ad.setMakeId(((Category) spinnerSubCategory.getSelectedItem()).getAcesMakeId());
		} else if (spinnerCategory.getVisibility() == Spinner.VISIBLE && spinnerCategory.getSelectedItemPosition() != 0) {
			ad.setCategory(((Category) spinnerCategory.getSelectedItem()).getName());
			ad.setCategoryId((int)((Category) spinnerCategory.getSelectedItem()).getId());
			ad.setMakeId(((Category) spinnerCategory.getSelectedItem()).getAcesMakeId());
		}
		
		ad.setAddress1(textAddress1.getText().toString());
		// An empty second address line is not written, so the Ad keeps whatever value it already
		// holds.
		if (textAddress2.getText().toString().length() > 0) { 
			ad.setAddress2(textAddress2.getText().toString());
		}
		
		ad.setCity(textCity.getText().toString());
		ad.setCountry((((LookUpList.Country) spinnerCountry.getSelectedItem()).getCode()));
		// The state code comes from the spinner for the US and from the free text elsewhere.
		if (spinnerStatePrefecture.getVisibility() == Spinner.VISIBLE 
				&& spinnerStatePrefecture.getSelectedItem() != null) {
			ad.setState(((LookUpList.State) spinnerStatePrefecture.getSelectedItem()).getCode());
		} else {
			// The same test as at the top, plus the free-text state; it replaces the earlier
			// result for non-US addresses.
			if (textState.getText().toString().isEmpty() || 
				textAdTitle.getText().toString().isEmpty() || 
				textAskingPrice.getText().toString().isEmpty() ||
				textAddress1.getText().toString().isEmpty() ||
				textCity.getText().toString().isEmpty() ||
				textZipcode.getText().toString().isEmpty() ||
				textPhone.getText().toString().isEmpty() ||
				spinnerCategory.getSelectedItemPosition() == 0 ||
				spinnerSubCategory.getSelectedItemPosition() == 0 ||
				spinnerYear.getSelectedItemPosition() == 0 ||
				spinnerMake.getSelectedItemPosition() == 0 ||
				spinnerModel.getSelectedItemPosition() == 0 ||
				spinnerSubModel.getSelectedItemPosition() == 0) {
				ad.setMandatoryFieldEmpty(true);
			} else {
				ad.setMandatoryFieldEmpty(false);
			}
			
			ad.setState(textState.getText().toString());
		}
		
		ad.setZipCode(textZipcode.getText().toString());
		ad.setPhoneNumber(textPhone.getText().toString());
		
		// The Ad's gallery is rebuilt from the current photos, skipping entries without a url and
		// videos.
		ArrayList<Image> photos = new ArrayList<Image>();
		for (PhotoVideo item : getAdPhotos()) {
			if (!TextUtils.isEmpty(item.getUrl()) && !item.isVideo()) {
				photos.add(new Image(item.getUrl()));
			}
		}
		ad.setImageGallery(photos);
		
		
		// Without a video, the Ad's video url is explicitly cleared, so removing the video is
		// carried into the Ad too.
		if (parentActivity.getVideo() != null) {
			ad.setVideoUrl(parentActivity.getVideo().getContentUrl() != null ?
					parentActivity.getVideo().getContentUrl() : parentActivity.getVideo().getUrl());
		} else {
			ad.setVideoUrl(null);
		}

		// Only visible spinners past their prompt entry at position 0 are read, so the prompt
		// entries are never parsed or stored.
		if (spinnerYear.getVisibility() == Spinner.VISIBLE && spinnerYear.getSelectedItemPosition() != 0) {
			ad.setYear(Integer.parseInt(((Year)spinnerYear.getSelectedItem()).getYear()));
		}
		if (spinnerMake.getVisibility() == Spinner.VISIBLE && spinnerMake.getSelectedItemPosition() != 0) {
			ad.setMakeId(((Make)spinnerMake.getSelectedItem()).getMakeId());
		}
		if (spinnerModel.getVisibility() == Spinner.VISIBLE && spinnerModel.getSelectedItemPosition() != 0) {
			ad.setModelId(((Model)spinnerModel.getSelectedItem()).getModelId());
		}
		if (spinnerSubModel.getVisibility() == Spinner.VISIBLE && spinnerSubModel.getSelectedItemPosition() != 0) {
			ad.setSubModelId(((SubModel)spinnerSubModel.getSelectedItem()).getSubModelId());
		}
	}
	
	/**
	 * For make_model_year categories, rebuilds the title from year, make, model and submodel, and
	 * locks the field. The make comes from the make spinner or, when that spinner is hidden or
	 * unset, from the subcategory's or category's name if its getAcesMakeId() is positive.
	 */
	private void updateAdTitle() {
		if ("make_model_year".equals(titleType)) {
			textAdTitle.setEnabled(false);
			
			String make = "";
			if (spinnerMake.getVisibility() == Spinner.VISIBLE 
					&& spinnerMake.getSelectedItemPosition() > 0) {
				make = ((Make) spinnerMake.getSelectedItem()).getMakeName();
			} else {
				if (spinnerSubCategory.getVisibility() == Spinner.VISIBLE) {
					Category subCategory = (Category) spinnerSubCategory.getSelectedItem();
					if (subCategory.getAcesMakeId() > 0) {
						make = subCategory.getName();
					}
				} else {
					Category category = (Category) spinnerCategory.getSelectedItem();
					if (category.getAcesMakeId() > 0) {
						make = category.getName();
					}
				}
			}
			
			String model = "";
			if (spinnerModel.getVisibility() == Spinner.VISIBLE 
					&& spinnerModel.getSelectedItemPosition() > 0) {
				model = ((Model) spinnerModel.getSelectedItem()).getModelName();
			}
			
			String subModel = "";
			if (spinnerSubModel.getVisibility() == Spinner.VISIBLE 
					&& spinnerSubModel.getSelectedItemPosition() > 0) {
				subModel = ((SubModel) spinnerSubModel.getSelectedItem()).getSubModelName();
			}
			
			String yearText = "";
			if (spinnerYear.getVisibility() == Spinner.VISIBLE 
					&& spinnerYear.getSelectedItemPosition() > 0) {
				yearText = ((Year) spinnerYear.getSelectedItem()).getYear();
			}
			
			// The parts are joined with single spaces and trimmed, so missing parts leave inner
			// gaps. Year "2005" with only a model "M" gives "2005  M", and a year alone gives
			// "2005".
			String title = new StringBuilder(String.valueOf(yearText)).append(" ")
					.append(make).append(" ")
					.append(model).append(" ")
					.append(subModel).toString();
			textAdTitle.setText(title.trim());
		} else {
			// Any other title type re-enables the field and clears it, discarding earlier text
			// whenever this runs.
			textAdTitle.setEnabled(true);
			textAdTitle.setText("");
		}
	}

	/**
	 * Drives the cascade. Each level first hides every level below it, then, if a real entry
	 * (position above 0) is chosen, requests the next level's data; the loaders show the next
	 * spinner only when data arrives. Choosing an entry also removes the spinner's red highlight
	 * and enables Continue if validateFields passes.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position,
			long id) {
		switch (parentView.getId()) {
		
		case R.id.spinnerCategory://Top most Level 
			// reset
			spinnerSubCategory.setVisibility(Spinner.GONE);
			spinnerYear.setVisibility(Spinner.GONE);
			spinnerMake.setVisibility(Spinner.GONE);
			spinnerModel.setVisibility(Spinner.GONE);
			spinnerSubModel.setVisibility(Spinner.GONE);
			
			// Position 0 is the prompt entry added by populateCategoriesSpinner. Picking it hides
			// the lower levels but leaves titleType unchanged.
			Category categoryObj = (Category) parentView.getItemAtPosition(position);
			if (position != 0) {
				titleType = categoryObj.getTitleType();
				updateAdTitle();
				doLoadSubCategories((int)categoryObj.getId());
				spinnerCategory.setBackground(new Spinner(getActivity()).getBackground());
				if (validateFields()) {
					buttonContinue.setEnabled(true);
				}
			}
			break;
			
		case R.id.spinnerSubCategory://Second Level
			// reset
			spinnerYear.setVisibility(Spinner.GONE);
			spinnerMake.setVisibility(Spinner.GONE);
			spinnerModel.setVisibility(Spinner.GONE);
			spinnerSubModel.setVisibility(Spinner.GONE);
			
			if (spinnerSubCategory.getVisibility() == Spinner.VISIBLE) {
				Category subCategoryObj = (Category) parentView.getItemAtPosition(position);
				// titleType is updated even for the prompt entry, so returning to it re-runs
				// updateAdTitle with that entry's type.
				titleType = subCategoryObj.getTitleType();
				updateAdTitle();
				if (position != 0) {
					// Only make_model_year subcategories continue the chain; other title types end
					// it here.
					if ("make_model_year".equals(titleType)) {
						doLoadAcesYear((int) subCategoryObj.getId());
					}
					spinnerSubCategory.setBackground(new Spinner(getActivity()).getBackground());
					if (validateFields()) {
						buttonContinue.setEnabled(true);
					}
				}
			}
			break;
			
		case R.id.spinnerYear:
			updateAdTitle();
			
			// reset
			spinnerMake.setVisibility(Spinner.GONE);
			spinnerModel.setVisibility(Spinner.GONE);
			spinnerSubModel.setVisibility(Spinner.GONE);
			
			if (spinnerYear.getVisibility() == Spinner.VISIBLE) {
				Year year = (Year) parentView.getItemAtPosition(position);
				
				// A subcategory whose getAcesMakeId() is positive already fixes the make, so
				// models are loaded directly and the make spinner is skipped. Otherwise makes for
				// that year are loaded first. Without a subcategory, the top category's make id is
				// used for the models.
				if (spinnerSubCategory.getVisibility() == Spinner.VISIBLE) {
					Category subCategoryObj = (Category) spinnerSubCategory.getSelectedItem();
					if (position != 0) {
						if (subCategoryObj.getAcesMakeId() > 0) {
							doLoadAcesModels(
									(int) subCategoryObj.getId(),
									Integer.parseInt(year.getYear()),
									subCategoryObj.getAcesMakeId());
						} else {
							doLoadAcesMakes(
									(int) subCategoryObj.getId(),
									Integer.parseInt(year.getYear()));
						}
						spinnerYear.setBackground(new Spinner(getActivity()).getBackground());
						if (validateFields()) {
							buttonContinue.setEnabled(true);
						}
					}
				} else {
					Category categoryObj1 = (Category) spinnerCategory.getSelectedItem();
					if (position != 0) {
						doLoadAcesModels(
								(int) categoryObj1.getId(),
								Integer.parseInt(year.getYear()),
								categoryObj1.getAcesMakeId());
						spinnerYear.setBackground(new Spinner(getActivity()).getBackground());
						if (validateFields()) {
							buttonContinue.setEnabled(true);
						}
					}
				}
			}
			break;
			
		case R.id.spinnerMake:
			updateAdTitle();
			
			// reset
			spinnerModel.setVisibility(Spinner.GONE);
			spinnerSubModel.setVisibility(Spinner.GONE);

			if (spinnerMake.getVisibility() == Spinner.VISIBLE) {
				// Defaults to "0" when no year is chosen, which Integer.parseInt turns into year 0
				// for the model request.
				String year = "0";
				if (spinnerYear.getVisibility() == Spinner.VISIBLE 
						&& spinnerYear.getSelectedItemPosition() > 0) {
					year = ((Year) spinnerYear.getSelectedItem())
							.getYear();
				}
				Make make = (Make) parentView.getItemAtPosition(position);
				// With a subcategory, the selected make's id is sent; without one, the top
				// category's getAcesMakeId() is sent instead.
				if (spinnerSubCategory.getVisibility() == Spinner.VISIBLE) {
					Category subCategoryObj = (Category) spinnerSubCategory.getSelectedItem();
					if (position != 0) {
						doLoadAcesModels(
								(int) subCategoryObj.getId(),
								Integer.parseInt(year),
								make.getMakeId());
						spinnerMake.setBackground(new Spinner(getActivity()).getBackground());
						if (validateFields()) {
							buttonContinue.setEnabled(true);
						}
					}
				} else {
					Category categoryObj1 = (Category) spinnerCategory.getSelectedItem();
					if (position != 0) {
						doLoadAcesModels(
								(int) categoryObj1.getId(),
								Integer.parseInt(year),
								categoryObj1.getAcesMakeId());
						spinnerMake.setBackground(new Spinner(getActivity()).getBackground());
						if (validateFields()) {
							buttonContinue.setEnabled(true);
						}
					}
				}
			}
			break;

		case R.id.spinnerModel:
			updateAdTitle();
			
			// reset
			spinnerSubModel.setVisibility(Spinner.GONE);
			
			if (spinnerModel.getVisibility() == Spinner.VISIBLE) {
				Model model = (Model) parentView.getItemAtPosition(position);
				// Read straight from the year spinner, so a year must be selected by now. The make
				// id sent is the one picked in the make spinner when it is shown, else the
				// subcategory's or category's.
				Year year = (Year) spinnerYear.getSelectedItem();

				if (spinnerSubCategory.getVisibility() == Spinner.VISIBLE) {
					Category subCategoryObj = (Category) spinnerSubCategory.getSelectedItem();
					if (position != 0) {
						doLoadAcesSubModels(
								(int) subCategoryObj.getId(),
								Integer.parseInt(year.getYear()),
								spinnerMake.getVisibility() == Spinner.VISIBLE && spinnerMake.getSelectedItemPosition() > 0
										? ((Make) spinnerMake.getSelectedItem()).getMakeId() : subCategoryObj.getAcesMakeId(),
								model.getModelId());
						spinnerModel.setBackground(new Spinner(getActivity()).getBackground());
						if (validateFields()) {
							buttonContinue.setEnabled(true);
						}
					}
				} else {
					Category categoryObj1 = (Category) spinnerCategory.getSelectedItem();
					if (position != 0) {
						doLoadAcesSubModels(
								(int) categoryObj1.getId(),
								Integer.parseInt(year.getYear()),
								categoryObj1.getAcesMakeId(),
								model.getModelId());
						spinnerModel.setBackground(new Spinner(getActivity()).getBackground());
						if (validateFields()) {
							buttonContinue.setEnabled(true);
						}
					}
				}
			}
			break;
			
		// The last level, so there is nothing further to load.
		case R.id.spinnerSubModel:
			updateAdTitle();
			if (position != 0) {
				spinnerSubModel.setBackground(new Spinner(getActivity()).getBackground());
				if (validateFields()) {
					buttonContinue.setEnabled(true);
				}
			}
			break;
			
		// Switches between the state spinner for the US and the free-text state for every other
		// country.
		case R.id.spinnerCountry:
			if ("US".equals(((LookUpList.Country) parentView.getItemAtPosition(position)).getCode())) {
				spinnerStatePrefecture.setVisibility(Spinner.VISIBLE);
				textState.setVisibility(EditText.GONE);
			} else {
				spinnerStatePrefecture.setVisibility(Spinner.GONE);
				textState.setVisibility(EditText.VISIBLE);
			}
			break;
		} // switch(...)
	}

	@Override
	public void onNothingSelected(AdapterView<?> parentView) {
		
	}

	/**
	 * Home closes the activity immediately, without the unsaved-changes check that onBackPressed
	 * applies. Every menu item is reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			parentActivity.finish();
			break;
		}
		return true;
	}
	
	@Override
	public void onClickView(View view) { }

	/**
	 * Only the three upgrade checkboxes register this listener, so the cast holds. setChecked
	 * calls elsewhere never arrive here, because an OnClickListener fires only on clicks.
	 */
	@Override
	public void onClick(View view) {
		CheckBox checkBox = ((CheckBox)view);
		switch(view.getId()) {
			case R.id.chboxSuperSizeImage: {
				if (checkBox.isChecked()) {
					selectAdUpgrade("CLAD-S");
				} else {
					unSelectAdUpgrade("CLAD-S");
				}
				break;
			}
			// Toggling the gallery changes maxPhotos and trims at once, so unchecking it with
			// several photos keeps only the first.
			case R.id.chbox24PhotoGallery: {
				if (checkBox.isChecked()) {
					selectAdUpgrade("CLAD-G");
					setHasGalleryUpgrade(true);
					checkPhotosWithUpgrades(true);
				} else {
					unSelectAdUpgrade("CLAD-G");
					setHasGalleryUpgrade(false);
					checkPhotosWithUpgrades(true);
				}
				break;
			}
			case R.id.chboxAddaVideo: {
				if (checkBox.isChecked()) {
					selectAdUpgrade("CLAD-M");
					enableAddVideo();
				} else {
					// With no video, the upgrade is dropped right away. With a video, the user
					// must confirm, since the video would be removed.
					if (parentActivity.getVideo() == null) {
						unSelectAdUpgrade("CLAD-M");
						removeVideo(parentActivity.getVideo());
						imageViewAdapter.notifyDataSetChanged();
					} else {
						showConfirmUnselectVideoUpgradeDialog();
					}
				}
				break;
			}
		}//switch(...)
	}

	
	public static Bitmap getThumbnail(ContentResolver cr, String path)
			throws Exception {

		Bitmap bitMap = null;
		Cursor ca = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=?",
				new String[] { path }, null);
		if (ca != null && ca.moveToFirst()) {
			int id = ca.getInt(ca.getColumnIndex(MediaStore.Images.Media._ID));
			ca.close();
			bitMap = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
		} else {
			ca.close();
		}

		return bitMap;
	}

	public static String getThumbnailPath(ContentResolver cr, String path)
			throws Exception {

		String thumbnailUrl = null;
		Cursor ca = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
				MediaStore.Images.Media.DATA + "=?", new String[] { path }, null);
		if (ca != null && ca.moveToFirst()) {
			ca.getInt(ca.getColumnIndex(MediaStore.Images.Media._ID));
			String filePath = ca.getString(1);
			thumbnailUrl = "file://" + filePath;
			ca.close();
		} else {
			ca.close();
		}

		return thumbnailUrl;
	}
	
	/**
	 * Copies the Ad into the widgets and sets the upgrade checkboxes. It runs before any server
	 * data arrives, so the chain spinners get their values later, when their loaders reselect the
	 * Ad's stored ids.
	 */
	@Override
	public void fillData() {
		Ad ad = getAd();
		textAdTitle.setText(ad.getTitle());
		if (isClubMember) {
			textAdSubTitle.setText(ad.getSubtitle());
			textAdSubTitle.setVisibility(EditText.VISIBLE);
		} else {
			textAdSubTitle.setVisibility(EditText.GONE);
		}

		// A price of 0 is treated as unset and leaves the field empty. Other prices are shown via
		// Double.toString, so 1500 becomes "1500.0".
		if (ad.getPrice() != 0.0) {
			textAskingPrice.setText(Double.toString(ad.getPrice()));
		}

		// On the first call categoryAdapter is still null, so the spinner stays hidden until
		// populateCategoriesSpinner fills and shows it.
		if (!TextUtils.isEmpty(ad.getCategory()) && categoryAdapter != null) {
			spinnerCategory.setVisibility(Spinner.VISIBLE);
			spinnerCategory.setSelection(categoryAdapter.getPositionByName(ad.getCategory()));
		} else {
			spinnerCategory.setVisibility(Spinner.GONE);
		}

		textAddress1.setText(ad.getAddress1());
		// The literal string "null" is skipped as well, so it never appears in the field.
		if (!TextUtils.isEmpty(ad.getAddress2()) && !ad.getAddress2().equals("null")) {
			textAddress2.setText(ad.getAddress2());
		}
		if (!TextUtils.isEmpty(ad.getCountry())) {
			spinnerCountry.setSelection(countryAdapter.getPositionByCode(ad.getCountry()));
		}
		// Checked against the spinner's selection rather than the Ad, so an Ad without a country
		// keeps the US default set in onCreateView.
		if (((LookUpList.Country)spinnerCountry.getSelectedItem()).getCode().equals("US")) {
			spinnerStatePrefecture.setVisibility(Spinner.VISIBLE);
			textState.setVisibility(EditText.GONE);
			if (ad.getState() != null) {
				spinnerStatePrefecture.setSelection(stateAdapter.getPositionByCode(ad.getState()));
			}
		} else {
			spinnerStatePrefecture.setVisibility(Spinner.GONE);
			textState.setVisibility(EditText.VISIBLE);
			textState.setText(ad.getState());
		}
		
		textCity.setText(ad.getCity());
		textZipcode.setText(ad.getZipCode());
		textPhone.setText(ad.getPhoneNumber());
		
		// Members and ads that already have a gallery get the 25-photo limit; others follow
		// whether CLAD-G is selected.
		if (ad.isHasGallery() || isClubMember) {
			chkboxPhotoGallery.setChecked(true);
			setHasGalleryUpgrade(true);
		} else {
			chkboxPhotoGallery.setChecked(hasAdUpgrade("CLAD-G"));
			setHasGalleryUpgrade(hasAdUpgrade("CLAD-G") ? true : false);
		}
		
		// The photo list replaces the strip's contents. checkPhotosWithUpgrades then trims it and
		// restores the add-photo tile, and the video goes in at index 1 before the add-video tile
		// is resolved.
		imageViewAdapter.setItems(getAdPhotos());
		checkPhotosWithUpgrades(true);
		
		if (parentActivity.getVideo() != null) {
			imageViewAdapter.addItem(1, parentActivity.getVideo());
		}
		checkVideosWithUpgrades();

		// Checking these boxes here does not call onClick, so fillData itself never selects or
		// removes an upgrade.
		if (ad.isHasSuperSizeImage() || isClubMember) {
			chkboxSuperSizeImage.setChecked(true);
		} else {
			chkboxSuperSizeImage.setChecked(hasAdUpgrade("CLAD-S"));
		}
		
		if (ad.isHasMovie() || isClubMember) {
			chkboxAddaVideo.setChecked(true);
		} else {
			chkboxAddaVideo.setChecked(hasAdUpgrade("CLAD-M"));
		}
		
	}

	/**
	 * Asks before leaving with unsaved edits. On OK, if a photo was already deleted on the server,
	 * the Ad is returned with RESULT_OK so the caller sees that change; otherwise the activity
	 * just finishes.
	 */
	private void showConfirmUnsavedChangesDialog() {
		final Ad ad = getAd();
		ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstance(
				R.string.confirmExitWithUnsavedChanges, R.string.button_ok, R.string.button_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							// User chose to discard any unsaved changes.
							if (hasDeletedPhotos == true) {
								Intent data = new Intent();
								data.putExtra("ad", ad);
								parentActivity.setResult(Activity.RESULT_OK, data);
								parentActivity.finish();
							} else {
								parentActivity.finish();
							}
							break;
						}
					}
				}, false);
		dialogFragment
				.show(parentActivity.getSupportFragmentManager(), "unsaved_changes_confirmation_dialog");
	}
	
	/**
	 * Confirms dropping the video upgrade while a video exists. OK removes the upgrade and the
	 * video; Cancel re-checks the box that the user's click had just cleared.
	 */
	private void showConfirmUnselectVideoUpgradeDialog() {
		ConfirmDialogFragment dialogFragment =
				ConfirmDialogFragment.newInstance(
						R.string.confirm_remove_video,
						R.string.button_ok,
						R.string.button_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									unSelectAdUpgrade("CLAD-M");
									removeVideo(parentActivity.getVideo());
									imageViewAdapter.notifyDataSetChanged();
									break;
									
								case DialogInterface.BUTTON_NEGATIVE:
									chkboxAddaVideo.setChecked(true);
									break;
								}
							}
						},
						false);
		dialogFragment.show(parentActivity.getSupportFragmentManager(), "no_confirmation_dialog");
	}

	/**
	 * Confirms deleting a photo already stored on the server. OK marks the photo as deleting, so
	 * ImageStyler shows a progress bar in place of its thumbnail, and sends the delete request
	 * with the photo id cast to int.
	 */
	private void showConfirmDeleteDialog(String message, final PhotoVideo photoVideo) {
		MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance(message,
				R.string.button_ok, R.string.button_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							photoVideo.setDeleting(true);
							doDeleteAdPhoto(photoVideo, (int) photoVideo.getId());
							imageViewAdapter.notifyDataSetChanged();
							break;
						}
					}
				}, false);
		dialogFragment.show(parentActivity.getSupportFragmentManager(), "confirmation_delete_dialog");
	}

	/**
	 * Back is always consumed: it either asks to confirm discarding edits or closes the activity.
	 */
	@Override
	public boolean onBackPressed() {
		if (isDirty()) {
			showConfirmUnsavedChangesDialog();
		} else {
			parentActivity.finish();
		}
		return true;
	}

	/**
	 * Reports unsaved input by comparing the form with a blank one: any typed text, a chosen
	 * category, a country other than the US, a chosen state, any checked upgrade, or a strip
	 * holding more than one item. The phone field is not part of the test.
	 */
	private boolean isDirty() {
		boolean dirty;
		try {
			if (spinnerStatePrefecture.getVisibility() == Spinner.VISIBLE) {
				if (textAdTitle.getText().toString().length() > 0 ||
						textAdSubTitle.getText().toString().length() > 0 ||
						textAskingPrice.getText().toString().length() > 0 ||
						textAddress1.getText().toString().length() > 0 ||
						textAddress2.getText().toString().length() > 0 ||
						textCity.getText().toString().length() > 0 ||
						textZipcode.getText().toString().length() > 0 ||
						spinnerCategory.getSelectedItemPosition() != 0 ||
						!((LookUpList.Country) spinnerCountry.getSelectedItem()).getCode().equals("US") ||
						spinnerStatePrefecture.getSelectedItemPosition() != 0 ||
						chkboxAddaVideo.isChecked() ||
						chkboxPhotoGallery.isChecked() ||
						chkboxSuperSizeImage.isChecked() ||
						imageViewAdapter.getItems().size() > 1 
				) {
					dirty = true;
				} else {
					dirty = false;
				}
			} else {
				if (textAdTitle.getText().toString().length() > 0 ||
						textAdSubTitle.getText().toString().length() > 0 ||
						textAskingPrice.getText().toString().length() > 0 ||
						textAddress1.getText().toString().length() > 0 ||
						textAddress2.getText().toString().length() > 0 ||
						textCity.getText().toString().length() > 0 ||
						textState.getText().toString().length() > 0 ||
						textZipcode.getText().toString().length() > 0 ||
						spinnerCategory.getSelectedItemPosition() != 0 ||
						!((LookUpList.Country) spinnerCountry.getSelectedItem()).getCode().equals("US") ||
						chkboxAddaVideo.isChecked() ||
						chkboxPhotoGallery.isChecked() ||
						chkboxSuperSizeImage.isChecked() ||
						imageViewAdapter.getItems().size() > 1
				) {
					dirty = true;
				} else {
					dirty = false;
				}
			}
		} catch (NullPointerException npe) {
			Logger.e(this, npe.getMessage(), npe);
			// A NullPointerException while reading the widgets counts as dirty, so the user is
			// asked rather than silently losing data.
			dirty = true;
		}

		return dirty;
	}


	/**
	 * Requests the years for a subcategory. On success, a non-empty list gets a "Year" prompt
	 * entry prepended and fills the year spinner; an empty or null list leaves the spinner hidden.
	 * isActive() keeps the callback from touching views once the fragment is no longer active.
	 */
	private void doLoadAcesYear(int categoryId) {
		ServerRequestFactory rf = new ServerRequestFactory();
		ServerRequest<List<Year>> request = rf.makeListAcesYearsRequest(categoryId);
		Callback<List<Year>> callback = new Callback<List<Year>>() {
			@Override
			public void onError(String requestId, List<ServerResponse.ResultError> errors) {
				showResponseErrorsDialog(errors);
			}

			@Override
			public void onSuccess(String requestId, ServerResponse<List<Year>> response) {
				if (isActive()) {
					if (response.getResultData() != null && response.getResultData()
							.size() > 0) {
						List<Year> items = new ArrayList<Year>();
						Year year = new Year("Year");
						items.add(year);
						items.addAll(response.getResultData());
						populateYearsSpinner(items);
					}
				}
			}
		};
		doApiCall(callback, request, false);
	}

	/**
	 * Installs a new adapter and selects the Ad's stored year. That selection fires onItemSelected
	 * for the year spinner, which is how an existing ad's chain is restored one level at a time.
	 */
	private void populateYearsSpinner(List<Year>years) {
		if (years.size() == 0) {
			spinnerYear.setVisibility(Spinner.GONE);
		} else {
			spinnerYear.setVisibility(Spinner.VISIBLE);
			yearAdapter = new YearAdapter(parentActivity, android.R.layout.simple_spinner_item,
					years);
			yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerYear.setAdapter(yearAdapter);
			
			Ad ad = getAd();
			if (!TextUtils.isEmpty(Integer.toString(ad.getYear())) && spinnerYear.getVisibility() == Spinner.VISIBLE) {
				spinnerYear.setSelection(yearAdapter.getPositionById(ad.getYear()));
			}
		}
	}
	
	/**
	 * Works like doLoadAcesYear but for makes, with a Make(0, "Make") prompt entry. An empty
	 * answer disables the make spinner, which the year handler has already hidden.
	 */
	private void doLoadAcesMakes(int categoryId, int year) {
		ServerRequestFactory rf = new ServerRequestFactory();
		ServerRequest<List<Make>> request = rf.makeListAcesMakesRequest(categoryId, year);
		Callback<List<Make>> callback = new Callback<List<Make>>() {
			@Override
			public void onError(String requestId, List<ServerResponse.ResultError> errors) {
				showResponseErrorsDialog(errors);
			}

			@Override
			public void onSuccess(String requestId, ServerResponse<List<Make>> response) {
				if (isActive()) {
					
					if (response.getResultData() != null && response.getResultData()
							.size() > 0) {
						List<Make> items = new ArrayList<Make>();
						Make make = new Make(0, "Make");
						items.add(make);
						items.addAll(response.getResultData());
						populateMakesSpinner(items);
						spinnerMake.setEnabled(true);
					} else {
						spinnerMake.setEnabled(false);
					}
				}
			}
		};
		doApiCall(callback, request, false);
	}

	/**
	 * Loads models for a category, year and make, prepending a Model(0, "Model") prompt entry. An
	 * empty answer disables the model spinner.
	 */
	private void doLoadAcesModels(int categoryId, int year, int makeId) {
		ServerRequestFactory rf = new ServerRequestFactory();
		ServerRequest<List<Model>> request = rf.makeListAcesModelsRequest(categoryId, year, makeId);
		Callback<List<Model>> callback = new Callback<List<Model>>() {
			@Override
			public void onError(String requestId, List<ServerResponse.ResultError> errors) {
				showResponseErrorsDialog(errors);
			}

			@Override
			public void onSuccess(String requestId, ServerResponse<List<Model>> response) {
				if (isActive()) {
					if (response.getResultData() != null && response.getResultData()
							.size() > 0) {
						List<Model> items = new ArrayList<Model>();
						Model model = new Model(0, "Model");
						items.add(model);
						items.addAll(response.getResultData());
						populateModelsSpinner(items);
						spinnerModel.setEnabled(true);
					} else {
						spinnerModel.setEnabled(false);
					}
				}
			}
		};
		doApiCall(callback, request, false);
	}
	
	/**
	 * A make id of 0 means the Ad has none. Otherwise its position is selected, which fires the
	 * make handler and loads the models.
	 */
	private void populateMakesSpinner(List<Make>makes) {
		if (makes.size() == 0) {
			spinnerMake.setVisibility(Spinner.GONE);
		} else {
			spinnerMake.setVisibility(Spinner.VISIBLE);
			makeAdapter = new MakeAdapter(parentActivity, android.R.layout.simple_spinner_item,
					makes);
			makeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerMake.setAdapter(makeAdapter);
			
			Ad ad = getAd();
			if (ad.getMakeId() != 0 && spinnerMake.getVisibility() == Spinner.VISIBLE) {
				spinnerMake.setSelection(makeAdapter.getPositionById(ad.getMakeId()));
			}
		}
	}
	
	/**
	 * The same pattern for models: a stored model id is reselected, and its selection callback
	 * requests the submodels.
	 */
	private void populateModelsSpinner(List<Model>models) {
		if (models.size() == 0) {
			spinnerModel.setVisibility(Spinner.GONE);
		} else {
			spinnerModel.setVisibility(Spinner.VISIBLE);
			modelAdapter = new ModelAdapter(parentActivity, android.R.layout.simple_spinner_item,
					models);
			modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerModel.setAdapter(modelAdapter);
			
			Ad ad = getAd();
			if (ad.getModelId() != 0 && spinnerModel.getVisibility() == Spinner.VISIBLE) {
				spinnerModel.setSelection(modelAdapter.getPositionById(ad.getModelId()));
			}
		}
	}
	
	/**
	 * Loads submodels for the full chain, prepending a SubModel(0, "Submodel") entry. An empty
	 * answer disables the spinner.
	 */
	private void doLoadAcesSubModels(int categoryId, int year, int makeId, int modelId) {
		ServerRequestFactory rf = new ServerRequestFactory();
		ServerRequest<List<SubModel>> request = rf.makeListAcesSubModelsRequest(categoryId, year,
				makeId, modelId);
		Callback<List<SubModel>> callback = new Callback<List<SubModel>>() {
			@Override
			public void onError(String requestId, List<ServerResponse.ResultError> errors) {
				showResponseErrorsDialog(errors);
			}

			@Override
			public void onSuccess(String requestId, ServerResponse<List<SubModel>> response) {
				if (isActive()) {
					if (response.getResultData() != null && response.getResultData()
							.size() > 0) {
						List<SubModel> items = new ArrayList<SubModel>();
						SubModel subModel = new SubModel(0, "Submodel");
						items.add(subModel);
						items.addAll(response.getResultData());
						populateSubModelsSpinner(items);
						spinnerSubModel.setEnabled(true);
					} else {
						spinnerSubModel.setEnabled(false);
					}
				}
			}
		};
		doApiCall(callback, request, false);
	}

	/**
	 * The last level of the restore. Selecting the stored submodel id ends the chain, since the
	 * submodel handler loads nothing.
	 */
	private void populateSubModelsSpinner(List<SubModel>subModels) {
		if (subModels.size() == 0) {
			spinnerSubModel.setVisibility(Spinner.GONE);
		} else {
			spinnerSubModel.setVisibility(Spinner.VISIBLE);
			subModelAdapter = new SubModelAdapter(parentActivity, android.R.layout.simple_spinner_item,
					subModels);
			subModelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerSubModel.setAdapter(subModelAdapter);
			
			Ad ad = getAd();
			if (ad.getSubModelId() != 0 && spinnerSubModel.getVisibility() == Spinner.VISIBLE) {
				spinnerSubModel.setSelection(subModelAdapter.getPositionById(ad.getSubModelId()));
			}
		}
	}
	
	/**
	 * Loads the children of the chosen category and prepends a "Subcategory" prompt entry with id
	 * 0. With no children the spinner stays hidden, and fillAdData falls back to the top
	 * category's id and make id.
	 */
	private void doLoadSubCategories(int parentId) {
		ServerRequestFactory rf = new ServerRequestFactory();
		ServerRequest<List<Category>> request = rf.makeListCategoriesRequest(parentId);
		Callback<List<Category>> callback = new Callback<List<Category>>() {
			@Override
			public void onError(String requestId, List<ServerResponse.ResultError> errors) {
				showResponseErrorsDialog(errors);
			}

			@Override
			public void onSuccess(String requestId, ServerResponse<List<Category>> response) {
				if (isActive()) {
					if (response.getResultData() != null && response.getResultData()
							.size() > 0) {
						List<Category> items = new ArrayList<Category>();
						Category category = new Category(0L, "Subcategory", 0, 0);
						items.add(category);
						items.addAll(response.getResultData());
						populateSubCategoriesSpinner(items);
					}
				}
			}
		};
		doApiCall(callback, request, false);
	}
	
	/**
	 * Unlike the other loaders, this method adds the prompt entry itself, because doLoadData
	 * passes the list unchanged from either the cache or the server. Reselecting the Ad's stored
	 * category name starts the chain restore.
	 */
	private void populateCategoriesSpinner(List<Category>categories) {
		if (categories.size() == 0) {
			spinnerCategory.setVisibility(Spinner.GONE);
		} else {
			spinnerCategory.setVisibility(Spinner.VISIBLE);
			Category category = new Category(0L, "Category", 0, 0);
			List<Category> tempCategories = new ArrayList<Category>();
			tempCategories.add(category);
			tempCategories.addAll(categories);
			categoryAdapter = new CategoryAdapter(parentActivity, android.R.layout.simple_spinner_item,
					tempCategories);
			categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerCategory.setAdapter(categoryAdapter);
			
			Ad ad = getAd();
			if (!TextUtils.isEmpty(ad.getCategory())) {
				spinnerCategory.setSelection(categoryAdapter.getPositionByName(ad.getCategory()));
			}
		}
	}
	
	/**
	 * The list already starts with the prompt entry from doLoadSubCategories. Reselecting the Ad's
	 * stored subcategory name continues the restore.
	 */
	private void populateSubCategoriesSpinner(List<Category>categories) {
		if (categories.size() == 0) {
			spinnerSubCategory.setVisibility(Spinner.GONE);
		} else {
			spinnerSubCategory.setVisibility(Spinner.VISIBLE);
			subCategoryAdapter = new CategoryAdapter(parentActivity, android.R.layout.simple_spinner_item,
					categories);
			subCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerSubCategory.setAdapter(subCategoryAdapter);
			
			Ad ad = getAd();
			if (!TextUtils.isEmpty(ad.getSubCategory())) {
				spinnerSubCategory.setSelection(subCategoryAdapter.getPositionByName(ad.getSubCategory()));
			}
		}
	}

	/**
	 * Maps the chosen option index to an action. For a video, 0 removes it and 1 edits the link.
	 * For the last photo, 0 removes it. For other photos, 0 removes and 1 makes the photo the
	 * default image.
	 */
	private void showGalleryItemOptionDialog(final PhotoVideo photoVideo, int optionId,
			final boolean isVideo, final boolean isOnlyPhotoToRemove) {
		MessageOptionsListDialogFragment dialogFragment = MessageOptionsListDialogFragment
				.newInstance(optionId, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (isVideo) {
							switch (which) {
							case 0:
								removeVideo(photoVideo);
								break;
							case 1:
								showVideoUrlDialog(true);
								break;
							}
						} else if (isOnlyPhotoToRemove) {
							switch (which) {
							case 0:
								// Photos with a file url exist only on the device and are dropped
								// at once. Any other url means the photo is stored on the server
								// and needs a confirmed delete request.
								if (!photoVideo.getUrl().startsWith("file")) {
									showConfirmDeleteDialog(
											getString(R.string.confirmDeletePhoto), photoVideo);
								} else {
									removePhoto(photoVideo);
								}
								break;
							}
						} else {
							switch (which) {
							case 0:
								if (!photoVideo.getUrl().startsWith("file")) {
									showConfirmDeleteDialog(
											getString(R.string.confirmDeletePhoto), photoVideo);
								} else {
									removePhoto(photoVideo);
								}
								break;
							case 1:
								parentActivity.setDefaultImage(photoVideo);
								break;
							}
						}
					}
				}, false);
		dialogFragment.show(parentActivity.getSupportFragmentManager(), "message_options_dialog");
	}

	/**
	 * Counts real photos in the strip: the tiles have negative ids, and the video is excluded by
	 * its flag. With [add-photo tile, video, p1] the count is 1.
	 */
	private int countPhotosOnGallery() {
		int count = 0;
		for (int i = 0; i < imageViewAdapter.getCount(); i++) {
			PhotoVideo photoVideo = imageViewAdapter.getItem(i);
			if (photoVideo.getId() >= 0 && !photoVideo.isVideo()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Sends the server delete for one ad photo. Both outcomes go to onDeleteComplete, but only
	 * while the fragment is active; otherwise the photo keeps its deleting flag.
	 */
	private void doDeleteAdPhoto(final PhotoVideo photoVideo, int deleteImageId) {
		final Ad ad = getAd();

		ServerRequestFactory factory = new ServerRequestFactory();
		ServerRequest<Ad> request = factory.makeDeleteAdPhotoRequest(ad, deleteImageId);

		Callback<Ad> callback = new Callback<Ad>() {
			@Override
			public void onSuccess(String requestId, ServerResponse<Ad> response) {
				if (isActive()) {
					onDeleteComplete(ad, photoVideo, true);
				}
			}

			@Override
			public void onError(String requestId, List<ServerResponse.ResultError> errors) {
				if (isActive()) {
					onDeleteComplete(ad, photoVideo, false);
				}
			}
		};

		doApiCall(callback, request, false);
	}

	/**
	 * On success the photo is also removed locally and hasDeletedPhotos is set. On failure the
	 * deleting flag is cleared so the thumbnail returns. Either way, hasDeletedPhotos reflects only
	 * this latest attempt.
	 */
	private void onDeleteComplete(Ad adData, PhotoVideo photoVideo, boolean isDeletedSuccessful) {
		
		if (isDeletedSuccessful) {
			hasDeletedPhotos = true;
			removePhoto(photoVideo);
			imageViewAdapter.notifyDataSetChanged();
		} else {
			hasDeletedPhotos = false;
			photoVideo.setDeleting(false);
			imageViewAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Fetches from the server only what is not cached: the upgrade products for this ad and, for a
	 * new ad (id 0), the top-level categories. Missing items are queued and run together behind a
	 * progress dialog, while cached ones are applied at once.
	 */
	private void doLoadData() {
		final Ad ad = getAd();
		
		ServerRequestFactory factory = new ServerRequestFactory();
		final LinkedList<ServerRequest> requests = new LinkedList<ServerRequest>();

		List<Upgrade> upgrades = getPersistenceManager().getAdUpgradeProducts(ad);
		// Built even when cached prices are used, so its id is always available for matching
		// responses in the queue callback.
		final ServerRequest<List<Upgrade>> listUpgradeAdProductsRequest = 
				new ServerRequestFactory().makeListUpgradeAdProductsRequest(ad.getId());
		if (upgrades != null && !upgrades.isEmpty()) {
			updateUpgradesPrices(upgrades);
		} else {
			requests.add(listUpgradeAdProductsRequest);
		}
		
		final ServerRequest categoriesRequest = factory.makeListCategoriesRequest(0L);
		final List<Category> categories = getPersistenceManager().getMainCategories();
		
		// Existing ads never load categories here, so their category spinner stays hidden and the
		// stored category is kept.
		if (ad.getId() == 0) {
			if (categories.isEmpty()) {
				requests.add(categoriesRequest);
			} else {
				populateCategoriesSpinner(categories);
			}
		}

		if (!requests.isEmpty()) {
			final ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance();
			ApiCallAsyncTaskPool.RequestQueueCallback queueCallback = new ApiCallAsyncTaskPool.RequestQueueCallback() {
				@Override
				public void onSuccess(String requestId, ServerResponse response) {
					if (isActive()) {
						// Responses are told apart by request id. Upgrade products and categories
						// are both saved to the persistence cache before being shown.
						if (listUpgradeAdProductsRequest.getId().equals(requestId)) {
							List<Upgrade> temp = (List<Upgrade>) response.getResultData();
							getPersistenceManager().saveAdUpgradeProducts(temp, ad);
							updateUpgradesPrices(temp);
						} else if (categoriesRequest.getId().equals(requestId)) {
							List<Category> items = (List<Category>) 
									response.getResultData();
							/*
							 * Cache them for later.
							 */
							getPersistenceManager().saveMainCategories(items);
							// populateCategoriesSpinner adds the prompt entry, so the cached list
							// is stored without it.
							populateCategoriesSpinner(items);
						}
					}
				}

				@Override
				public void onPreExecute() {
					progressDialog.show(parentActivity.getSupportFragmentManager(), "progress_dialog");
				}

				@Override
				public void onPostExecute() {
					if (progressDialog.isShowing()) {
						progressDialog.dismissAllowingStateLoss();
					}
				}

				@Override
				public void onFail(String requestId, ServerResponse response) {
					if (isActive()) {
						showErrorDialog(getString(R.string.error_server_request, response.getReasonPhrase()));
					}
				}

				@Override
				public void onError(String requestId, ServerResponse response) {
					showResponseErrorsDialog(response.getErrors());
				}
			};

			ApiCallAsyncTaskPool taskPool = new ApiCallAsyncTaskPool(parentActivity, queueCallback, true);
			progressDialog.setOnDismissListener(taskPool);
			taskPool.execute(requests);
		}
	}

	/**
	 * For each SKU in the product list, the checkbox is enabled and its price shown (blank when
	 * the price is zero); a missing SKU disables its checkbox. The gallery SKU also resets the
	 * photo limit: when CLAD-G is offered it follows the gallery box, as the box's click does,
	 * and it is 25 when CLAD-G is not offered. No trimming happens until the next photo change.
	 */
	private void updateUpgradesPrices(List<Upgrade> upgrades) {
		Upgrade photoGallery = findUpgradeBySku(upgrades, "CLAD-G");
		if (photoGallery != null) {
			chkboxPhotoGallery.setEnabled(true);
			String formattedPrice =
					Formatter.formatPriceDisplayAsBlankIfZero(photoGallery.getPrice());
			textPhotoGalleryPrice.setText(formattedPrice);
			setHasGalleryUpgrade(chkboxPhotoGallery.isChecked());
		} else {
			chkboxPhotoGallery.setEnabled(false);
			setHasGalleryUpgrade(true);
		}
		
		Upgrade superSize = findUpgradeBySku(upgrades, "CLAD-S");
		if (superSize != null) {
			chkboxSuperSizeImage.setEnabled(true);
			String formattedPrice =
					Formatter.formatPriceDisplayAsBlankIfZero(superSize.getPrice());
			textSuperSizeImagePrice.setText(formattedPrice);
		} else {
			chkboxSuperSizeImage.setEnabled(false);
		}
		
		Upgrade addMovie = findUpgradeBySku(upgrades, "CLAD-M");
		if (addMovie != null) {
			chkboxAddaVideo.setEnabled(true);
			String formattedPrice =
					Formatter.formatPriceDisplayAsBlankIfZero(addMovie.getPrice());
			textAddVideoPrice.setText(formattedPrice);
		} else {
			chkboxAddaVideo.setEnabled(false);
		}
	}
	
	/**
	 * Only sets the limit. Callers that need excess photos removed follow this with
	 * checkPhotosWithUpgrades.
	 */
	private void setHasGalleryUpgrade(boolean hasUpgrade) {
		maxPhotos = hasUpgrade ? 25 : 1;
	}
	
	private boolean validateFields() {
		boolean isValid = false;
		
		if (spinnerStatePrefecture.getVisibility() == Spinner.VISIBLE) {
			if (textAdTitle.getText().toString().length() > 0 &&
					textAskingPrice.getText().toString().length() > 0 &&
					textAddress1.getText().toString().length() > 0 &&
					textCity.getText().toString().length() > 0 &&
					textZipcode.getText().toString().length() > 0 &&
					textPhone.getText().toString().length() > 0
					) {
				isValid = true;
			}
		} else {
			if (textAdTitle.getText().toString().length() > 0 &&
					textAskingPrice.getText().toString().length() > 0 &&
					textAddress1.getText().toString().length() > 0 &&
					textCity.getText().toString().length() > 0 &&
					textState.getText().toString().length() > 0 &&
					textZipcode.getText().toString().length() > 0 &&
					textPhone.getText().toString().length() > 0) {
				isValid = true;
			}
		}
		
		return isValid;
	}
	
	/**
	 * Shared by all the mandatory text fields. After any edit it checks every one of them and
	 * gives each non-empty field its normal background back; emptying a field does not mark it
	 * again.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			/* Ignore */
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			/* Ignore */
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (textAdTitle.getText().toString().length() > 0) {
				textAdTitle.setBackground(editTextNormalBackground);
			}
			if (textAskingPrice.getText().toString().length() > 0) {
				textAskingPrice.setBackground(editTextNormalBackground);
			}
			if (textAddress1.getText().toString().length() > 0) {
				textAddress1.setBackground(editTextNormalBackground);
			}
			if (textCity.getText().toString().length() > 0) {
				textCity.setBackground(editTextNormalBackground);
			}
			if (textZipcode.getText().toString().length() > 0) {
				textZipcode.setBackground(editTextNormalBackground);
			}
			if (textPhone.getText().toString().length() > 0) {
				textPhone.setBackground(editTextNormalBackground);
			}
			if (textState.getText().toString().length() > 0) {
				textState.setBackground(editTextNormalBackground);
			}
		}
	};
	
	/**
	 * When hasEmptyFields is true, marks empty mandatory fields with the red background; otherwise
	 * restores the saved backgrounds. It acts only while the US state spinner is visible, so for
	 * other countries nothing changes.
	 */
	public void updateMandatoryField(boolean hasEmptyFields) {
		if (spinnerStatePrefecture.getVisibility() == Spinner.VISIBLE) {
			if (hasEmptyFields) {
				if(textAdTitle.getText().toString().isEmpty()) {
					textAdTitle.setBackgroundResource(R.drawable.edittext_mandatory_fields);
				}
				if(textAskingPrice.getText().toString().isEmpty()) {
					textAskingPrice.setBackgroundResource(R.drawable.edittext_mandatory_fields);
				}
				if (textAddress1.getText().toString().isEmpty()) {
					textAddress1.setBackgroundResource(R.drawable.edittext_mandatory_fields);
				}
				if (textCity.getText().toString().isEmpty()) {
					textCity.setBackgroundResource(R.drawable.edittext_mandatory_fields);
				}
				if (textState.getText().toString().isEmpty()) {
					textState.setBackgroundResource(R.drawable.edittext_mandatory_fields);
				}
				if (textZipcode.getText().toString().isEmpty()) {
					textZipcode.setBackgroundResource(R.drawable.edittext_mandatory_fields);
				}
				if (textPhone.getText().toString().isEmpty()) {
					textPhone.setBackgroundResource(R.drawable.edittext_mandatory_fields);
				}
				// A spinner still at position 0 shows its prompt entry, so it is highlighted as
				// unset.
				if (spinnerCategory.getSelectedItemPosition() == 0) {
					spinnerCategory.setBackgroundResource(R.drawable.edittext_mandatory_fields);
				}
				if (spinnerSubCategory.getSelectedItemPosition() == 0) {
					spinnerSubCategory.setBackgroundResource(R.drawable.edittext_mandatory_fields);
				}
				if (spinnerMake.getSelectedItemPosition() == 0) {
					spinnerMake.setBackgroundResource(R.drawable.edittext_mandatory_fields);
				}
				if (spinnerModel.getSelectedItemPosition() == 0) {
					spinnerModel.setBackgroundResource(R.drawable.edittext_mandatory_fields);
				}
				if (spinnerSubModel.getSelectedItemPosition() == 0) {
					spinnerSubModel.setBackgroundResource(R.drawable.edittext_mandatory_fields);
				}
				if (spinnerYear.getSelectedItemPosition() == 0) {
					spinnerYear.setBackgroundResource(R.drawable.edittext_mandatory_fields);
				}
					
			} else {
				textAdTitle.setBackground(editTextNormalBackground);
				textAskingPrice.setBackground(editTextNormalBackground);
				textAddress1.setBackground(editTextNormalBackground);
				textCity.setBackground(editTextNormalBackground);
				textState.setBackground(editTextNormalBackground);
				textZipcode.setBackground(editTextNormalBackground);
				textPhone.setBackground(editTextNormalBackground);
				spinnerCategory.setBackground(spinnerNormalBackground);
				spinnerSubCategory.setBackground(spinnerNormalBackground);
				spinnerMake.setBackground(spinnerNormalBackground);
				spinnerModel.setBackground(spinnerNormalBackground);
				spinnerSubModel.setBackground(spinnerNormalBackground);
				spinnerYear.setBackground(spinnerNormalBackground);
			}
		}
	}

	/**
	 * Binds strip items. The icon shows, in order of preference: the item's own icon resource (the
	 * tiles), a MediaStore thumbnail by id, a video thumbnail, or a photo thumbnail looked up by
	 * path. While a photo is being deleted, a progress bar replaces the icon.
	 */
	private class ImageStyler extends BaseStyler implements ListItemStyler<PhotoVideo> {

		/**
		 * The view ids used per row, matching the icon and progress views that bindView works
		 * with.
		 */
		private final int[] ViewResIds = {
			R.id.icon,
			R.id.progressBar
		};

		public ImageStyler(Context context) {
			super(context, R.layout.listitem_photo_video, R.id.listitem_photo_video);
		}

		@Override
		public int[] getViewIds() {
			return ViewResIds;
		}

		@Override
		public View getView(View view, ViewParent viewParent, PhotoVideo data) {
			return getView(view, viewParent);
		}

		@Override
		public void bindView(int position, View view, PhotoVideo data) {
			ViewHolder viewHolder = (ViewHolder) view.getTag();
			if (data.getIconResId() > 0) {
				viewHolder.setImageResource(R.id.icon, data.getIconResId());
			} else if (data.getThumbnailId() > 0) {
				ImageView image = (ImageView) view.findViewById(R.id.icon);
				Bitmap bitmap = DeviceHelper.getThumbnailBitmapImage(contentResolver, data.getThumbnailId(), data.getUrl());
				image.setImageBitmap(bitmap);
			} else if (data.isVideo()) {
				
				// The play icon is set first, so something shows while a YouTube thumbnail loads
				// or when none can be made.
				viewHolder.setImageResource(R.id.icon, R.drawable.ic_action_play_over_video);
				String url = data.getContentUrl() != null ? data.getContentUrl() : data.getUrl();
				// The link is pulled out of the stored embed code first. A YouTube thumbnail url
				// is tried, and only when that yields null is a frame read from the url as a local
				// video.
				url = Formatter.extractUrlString(url);
				String youtubeThumbnail = Formatter.createYoutubeThumbnailUrl(url);
				if (youtubeThumbnail != null) {
					imageLoader.displayImage(
							youtubeThumbnail, 
							(ImageView) viewHolder.getView(R.id.icon));
				} else {
					viewHolder.setImageResource(R.id.icon, R.drawable.ic_action_play_over_video);
					// createVideoThumbnail returns null when no frame can be read, and the play
					// icon is kept in that case.
					Bitmap thumb = ThumbnailUtils.createVideoThumbnail(url, MediaStore.Images.Thumbnails.MICRO_KIND);
					if (thumb != null) {
						viewHolder.setImageBitmap(R.id.icon, thumb);
					} else {
						viewHolder.setImageResource(R.id.icon, R.drawable.ic_action_play_over_video);
					}
				}
			} else {
				viewHolder.setImageResource(R.id.icon, R.drawable.ic_pic);
				String s = data.getUrl().startsWith("file://") ? data.getUrl().substring("file://".length(
		                ), data.getUrl().length()) : data.getUrl();
		                try {
		                        // A failed lookup is logged, and the default picture icon stays.
		                        Bitmap bitmap = getThumbnail(getActivity().getContentResolver(), s);
		                        if (bitmap != null) {
		                                ((ImageView) viewHolder.getView(R.id.icon))
		                                                .setImageBitmap(bitmap);
		                        }
		                } catch (Exception e) {
		                        Logger.e(this, e);
		                }
			}
			
			// The progress bar and the icon are toggled together, so exactly one of them is
			// visible.
			viewHolder.setVisible(R.id.progressBar, data.isDeleting());
			viewHolder.setVisible(R.id.icon, !data.isDeleting());
		}
	}

}
