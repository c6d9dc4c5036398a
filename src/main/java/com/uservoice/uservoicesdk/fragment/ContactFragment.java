/*
 * Shows a feedback form with email, name, message, custom fields taken from the client config, and
 * image attachments picked from the device. Submitting validates the input, Base64-encodes the
 * attachments and sends a ticket through TicketService. Custom field values live in
 * mCustomFieldValues: init seeds them from the SDK config, and the spinner and text listeners
 * built in onClientConfigLoaded update them. onActivityResult, each thumbnail's remove button and
 * the submit path all share the attachment state (files, paths, count, total bytes). The paths,
 * count and size are saved in onSaveInstanceState and restored in onActivityCreated. A successful
 * ticket pops the fragment at once if it is resumed; otherwise the pop waits until onResume.
 */
package com.uservoice.uservoicesdk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.adapter.SpinnerAdapter;
import com.uservoice.uservoicesdk.babayaga.Babayaga;
import com.uservoice.uservoicesdk.bean.ClientConfig;
import com.uservoice.uservoicesdk.bean.CustomField;
import com.uservoice.uservoicesdk.bean.LocalAttachment;
import com.uservoice.uservoicesdk.service.TicketService;
import com.uservoice.uservoicesdk.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fills in the layout, init, view, event and config hooks of ClientConfigCheckFragment.
 */
public class ContactFragment extends ClientConfigCheckFragment {

    private EditText               mEmailAddress;
    private EditText               mContactText;
    private EditText               mName;
    
    private static final String	   TAG 									 = "ContactFragment";
    /**
     * 2 MiB, that is 2,097,152 bytes; it limits only the log file that tryGetLog attaches.
     */
    private static final int 	   MAX_ATTACHMENT_FILE_SIZE 			 = 2 * 1024 * 1024;
    /**
     * 3 MiB, that is 3,145,728 bytes, for all pictures together. It is checked when a picture is
     * added and again on submit, and it matches the "3 MB" in the size label.
     */
    private static final int 	   MAX_ATTACHMENT_PIC_TOTAL_SIZE		 = 3 * 1024 * 1024;  
    /**
     * Argument key whose value is a spinner position, applied only to the custom field whose id
     * equals FEED_TYPE_ID.
     */
    public static final String 	   DEFAULT_SELECT_CATAGORY_INDEX 		 = "default_select_catagory_index";
	private static final int 	   REQUEST_READ_EXTERNAL_PERMISSIONS	 = 1;
	private static final int       FEED_TYPE_ID                          = 117562;
    public static final int        BUG_REPORT_ID                         = 2529543;
    /**
     * Shares the value 1 with the permission request code, but the two arrive through different
     * callbacks, so they do not clash.
     */
    private static final int       RESULT_SELECT_PHOTO 					 = 1;
    /**
     * SharedPreferences flag set once the user has refused storage permission and asked not to be
     * asked again. After that, tapping attach shows the settings hint instead of a system request.
     */
    private static final String    SPKEY_SHOW_HINT						 = "show_hint";
    // Log tag for method onActivityCreated
    private final static String    LOG_TAG_ACTIVITY_CREATED 			 = "(onActivityCreatd) ";
    // Log tag for method onActivityResult
    private final static String    LOG_TAG_ACTIVITY_RESULT 				 = "(onActivityResult) ";
    /**
     * Compared with mPictureNumber before it is incremented. With 9 pictures attached, 9 > 9 is
     * false, so one more is accepted; with 10 attached, the next is rejected.
     */
    private final static int	   ATTACHED_PICTURE_NUMBER_UPPER_BOUND 	 = 9;
    private final static String    GET_SAVED_PATH_RECORD    			 = "mPathRecord";
    private final static String    GET_SAVED_PICTURE_NUMBER 			 = "mPictureNumber";
    private final static String    GET_SAVED_TOTAL_PICTURE_SIZE 		     = "mAttTotalSize";
    /**
     * Compared case-insensitively with the RetrofitError message to tell an email rejection apart
     * from other send failures.
     */
    private final static String    SEND_TICKET_EMAIL_FORMAT_ERROR        = "422 Unprocessable Entity";
    
    private LinearLayout 		   mAttachmentArea;
    private LinearLayout 		   mAttachmentList;
    /**
     * Picked files in the order they were added; they are encoded and sent on submit.
     */
    private ArrayList<File>        mAttachmentPic 					     = new ArrayList<File>();
    /**
     * Absolute paths of the attached pictures; this list, not mAttachmentPic, is written to the
     * saved state.
     */
    private ArrayList<String>      mPathRecord    						 = new ArrayList<String>();
    private int 				   mPictureNumber;
    /**
     * Sum of the attached file lengths in bytes, held as a double and shown in MB.
     */
    private double				   mAttTotalSize;
    private Button                 mSubmitButton;
    /**
     * True between onResume and onPause; it decides whether a successful send may pop the back
     * stack right away.
     */
    private boolean				   mPop;
    private boolean                mNeedPop; 								// set when a ticket succeeds while paused; popped on resume
    private ImageLoader			   mImageLoader;
    private TextView 			   mAttTotalSizeView;
    private SharedPreferences mPermissionState;
    
    private Pattern                mEmailFormat                           = 
                                        Pattern.compile("\\A(\\w[-+.\\w!\\#\\$%&'\\*\\+\\-/=\\?\\^_`\\{\\|\\}~]*@([-\\w]*\\.)+[a-zA-Z]{2,9})\\z");
    
    private TicketService          mTicketService;
    /**
     * Field name to value, seeded from the SDK config and sent with the ticket.
     */
    private Map<String, String>    mCustomFieldValues;
    private ViewGroup              mCustomFieldArea; 
    
    /**
     * Null until onClientConfigLoaded runs; while null, no menu is shown and validateCustomFields
     * passes.
     */
    private ClientConfig           mClientConfig;

    public static ContactFragment getInstance(){
    	return getInstance(null);
    }
    
    /**
     * The index is stored only when it is non-null; addPredefinedFeild reads a missing key as -1.
     */
    public static ContactFragment getInstance(Integer index){
    	ContactFragment fragment = new ContactFragment();
    	Bundle bundle = new Bundle();
    	if( index != null ){
    		bundle.putInt(DEFAULT_SELECT_CATAGORY_INDEX, index);
    	}
    	fragment.setArguments(bundle);
    	return fragment; 
    }
    
    /**
     * Replaces the contentId container and adds the transaction to the back stack, so Back returns
     * to the previous screen.
     */
    public static void startContactFragment(FragmentActivity activity, int contentId){
    	FragmentTransaction t = activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.activity_open_enter,   
                R.anim.activity_open_exit, R.anim.activity_close_enter, R.anim.activity_close_exit); 
    	t.replace(contentId, getInstance(), ContactFragment.class.getName()).addToBackStack(ContactFragment.class.getName()).commit();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArrayList(GET_SAVED_PATH_RECORD , mPathRecord);
		outState.putInt(GET_SAVED_PICTURE_NUMBER, mPictureNumber);
		outState.putDouble(GET_SAVED_TOTAL_PICTURE_SIZE, mAttTotalSize);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
		log("ContactFragment onActivityCreated");
    	setTitle(R.string.uf_sdk_send_feedback);
    	// The singleton loader must be initialised before handleScreenRotation below, because that
    	// method displays thumbnails through it.
    	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(config);
        
    	mAttachmentArea = (LinearLayout) findViewById(R.id.attachment_area);
    	mAttachmentList = (LinearLayout) findViewById(R.id.attachment_list);
    	mSubmitButton = findViewById(R.id.submit_button);
        mPermissionState=getSharedPreferences();
    	// Called last because it needs the attachment views and the image loader set up above.
    	handleScreenRotation(savedInstanceState);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The instance survives configuration changes, so fields such as the attachment lists and
    	// the ticket service outlive the rebuilt views.
    	setRetainInstance(true);
    	log("ContactFragment onCreate");
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	log("ContactFragment onDestroy");
    }
    
    @Override
    protected int setupLayout() {
        return R.layout.uv_fragment_contact;
    }
    
    @Override
    protected void init() {
    	// Captured once, so the error dialogs post to this activity even if the fragment is
    	// detached later.
    	final Activity attachedActivity = getActivity();
        // The error handler may run off the UI thread, so it posts its dialogs to the UI thread.
        // It returns the same cause, which is then passed on to the callback's failure method.
        mTicketService = new TicketService(getActivity(), new ErrorHandler() {
            @Override
            public Throwable handleError(final RetrofitError cause) {
                if (attachedActivity != null) {
                    attachedActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An email-format rejection shows the bad-email dialog, or only logs
                            // it when the fragment has no activity. Every other error offers the
                            // Wi-Fi settings.
                            if (SEND_TICKET_EMAIL_FORMAT_ERROR.equalsIgnoreCase(cause.getMessage())) {
                                if (getActivity() == null) {
                                    log("SEND_TICKET_EMAIL_FORMAT_ERROR:" + SEND_TICKET_EMAIL_FORMAT_ERROR);
                                } else {
                                    ShowAlertDialog(R.string.uv_error, R.string.uv_msg_bad_email_format);
                                }
                            } else {
                                // Utils.isCNSku picks between the WLAN and Wi-Fi wording for the
                                // button.
                                int id = Utils.isCNSku() ? R.string.uf_sdk_wlan_settings : R.string.uf_sdk_wifi_settings;
                                Dialog d = new AlertDialog.Builder(attachedActivity).setTitle(R.string.uf_sdk_connection_error_title).setMessage(R.string.uf_sdk_connection_error_msg)
                                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).setPositiveButton(id, new Dialog.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                        }
                                    }).create();
                                // Any exception from show is ignored, so a dialog that cannot be
                                // shown does not crash the error path.
                                try {
                                    d.show();
                                } catch (Exception e) {
                                }
                            }
                        }
                    });
                }
                return cause;
            }
        });

        // Copied into a new map, so edits made in the form do not write back into the config's
        // map.
        Map<String, String> customFields = UserVoice.getConfig().getCustomFields();
        mCustomFieldValues = new HashMap<String, String>(customFields);
    }

    /**
     * Three paths: with the permission granted, open the picker; after a permanent refusal, show
     * the hint dialog; otherwise ask the system, whose answer arrives in
     * onRequestPermissionsResult.
     */
    private void addAttachmentWithPermissionChecking() {
        if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (mPermissionState.getBoolean(SPKEY_SHOW_HINT, false)) {
                showPermissionHint();
            } else {
                List<String> ps = new ArrayList<String>();
                ps.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
                requestPermissions(ps.toArray(new String[ps.size()]), REQUEST_READ_EXTERNAL_PERMISSIONS);
            }
        } else {
            addAttachment();
        }
    }


    /**
     * On grant, opens the picker. On refusal where no rationale should be shown, which happens
     * after "don't ask again", it stores SPKEY_SHOW_HINT so the next attempt goes to the settings
     * hint.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_READ_EXTERNAL_PERMISSIONS:
                // An empty grantResults array (a cancelled request) is treated as a refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    addAttachment();
                } else {
                    if (!shouldShowRequestPermissionRationale(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        mPermissionState.edit().putBoolean(SPKEY_SHOW_HINT, true).apply();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The positive button opens this app's permission settings through Utils; the negative button
     * only closes the dialog.
     */
    private void showPermissionHint() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(getResources().getString(R.string.uf_sdk_grant_permission_title));
        alertDialog.setMessage(getResources().getString(R.string.uf_sdk_storage_permission_description));
        alertDialog.setPositiveButton(R.string.uf_sdk_setting_btn_content, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                launchPermissionSetting();
            }
        });

        alertDialog.setNegativeButton(R.string.uf_sdk_cancel_btn_content, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    private void launchPermissionSetting() {
        Utils.launchPermissionSetting(getActivity());
    }
    
    @Override
    protected void setupView(View view) {
        mEmailAddress = findViewById(R.id.email_address);
        mEmailAddress.setText(getEMail());
        mName = findViewById(R.id.name);
        mName.setText(getName());
        mContactText = findViewById(R.id.contact_text);
        // Uses the configured app title; if there is none, it uses the label of the package named
        // by the config's app id. Any failure, such as an unknown package, leaves the name null,
        // and the hint is then left unchanged.
        String appName = null;
        PackageManager pm = getActivity().getPackageManager();
        try {
            appName = UserVoice.getConfig().getAppTitle();
            if (appName == null) {
                appName = pm.getPackageInfo(UserVoice.getConfig().getAppId(),
                        PackageManager.GET_CONFIGURATIONS).applicationInfo.loadLabel(
                        pm).toString();
            }
        } catch (Exception e) {
        }
        if (appName != null) {
            mContactText.setHint(getResources().getString(R.string.uf_sdk_ticket_hint, appName));
        }
        
        // Stays empty until setupCustomField fills it once the config arrives.
        mCustomFieldArea = findViewById(R.id.custom_feild_area);
    }
    
    @Override
    protected void setupAdapter() {
    }
    
    @Override
    protected void setupEvent() {
    	findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// A total above 3 MiB blocks the send and only shows the size warning.
            	if(mAttTotalSize > MAX_ATTACHMENT_PIC_TOTAL_SIZE){
            		showToast(R.string.uf_sdk_attachment_warning);
            	}else{
            		log("FROM button click, now mAttTotalSize is:" + mAttTotalSize/1024/1024 + "MB");
            		doSubmit();
            	}
            }

        });
    }
    
    @Override
    public boolean onBackPressed() {
        // Only the message body is checked; email, name and attachments do not trigger the prompt.
        // Returning true consumes the Back press, and "yes" pops the fragment and hides the
        // keyboard.
        if (!TextUtils.isEmpty(mContactText.getText().toString())) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle(R.string.uv_confirm);
            alertDialog.setMessage(R.string.uf_sdk_msg_confirm_discard_topic);
            alertDialog.setPositiveButton(R.string.uv_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    popBackStack();
                    hideKeyboard();
                }
            });

            alertDialog.setNegativeButton(R.string.uv_no, null);
            alertDialog.show();
            return true;
        } else {
            return super.onBackPressed();
        }
    }
    
    /**
     * Builds one row per config field, in config order: a spinner for predefined fields and a text
     * box for the others.
     */
    private void setupCustomField() {
        // The config may arrive more than once (cached, then from the server): rows are rebuilt.
        mCustomFieldArea.removeAllViews();
        List<CustomField> customFields = mClientConfig.getCustomFields();
        for (CustomField field : customFields) {
            if (field.isPredefined()) {
                addPredefinedFeild(field);
            } else {
                addTextFeild(field);
            }
        }
    }

    private void addPredefinedFeild(final CustomField customField) {
        // Inflated with attachToRoot false, then added explicitly, so the parent's layout params
        // still apply.
        View child = LayoutInflater.from(getActivity()).inflate(R.layout.uv_select_field_item, mCustomFieldArea, false);
        mCustomFieldArea.addView(child);
        // Value already held for this field, from the SDK config or an earlier pick; it becomes
        // the initial selection.
        String value = mCustomFieldValues.get(customField.getName());
        
        TextView headerTextView = child.findViewById(R.id.uv_header_text);
        headerTextView.setText(customField.getResourceName(getActivity()));
        
        Spinner spinner = child.findViewById(R.id.uv_select_field);
        
        // Stores the raw predefined value at the chosen position, while the spinner displays the
        // resource-translated labels. For example, choosing position 1 stores
        // getPredefinedValues().get(1).
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mCustomFieldValues.put(customField.getName(), customField.getPredefinedValues().get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinner.setAdapter(new SpinnerAdapter<String>(getActivity(), customField.getResourcePredefinedValues(getActivity())));
        // Keeps an earlier value only if it is still one of the choices.
        if (value != null && customField.getPredefinedValues().contains(value)) {
            spinner.setSelection(customField.getPredefinedValues().indexOf(value));
        }

        // For the FEED_TYPE_ID field, a default index from the arguments overrides the stored
        // value; -1 means no index was given.
        Bundle bundle = getArguments();
        int index = bundle.getInt(DEFAULT_SELECT_CATAGORY_INDEX, -1);
        if (index != -1) {
            if (customField.getId() == FEED_TYPE_ID) {
                spinner.setSelection(index);
            }
        }
    }

    /**
     * The header shows the raw field name, unlike the predefined rows, which use getResourceName.
     */
    private void addTextFeild(final CustomField customField) {
        View child = LayoutInflater.from(getActivity()).inflate(R.layout.uv_text_field_item, mCustomFieldArea, false);
        mCustomFieldArea.addView(child);
        TextView headerTextView = child.findViewById(R.id.uv_header_text);
        final EditText textView = child.findViewById(R.id.uv_text_field);
        String value = mCustomFieldValues.get(customField.getName());
        headerTextView.setText(customField.getName());
        textView.setHint(R.string.uv_value);
        textView.setInputType(InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
        // The initial text is set before the watcher is added, so filling it in does not trigger a
        // put.
        textView.setText(value);
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit rewrites the map entry, so the map always holds the current text.
                mCustomFieldValues.put(customField.getName(), s.toString());
            }
        });
    }

    /**
     * Passes when no config has loaded and skips fields that allow blanks. It fails on the first
     * required field whose value is null or empty; a value made only of spaces counts as filled.
     */
    private boolean validateCustomFields() {
        if(mClientConfig == null) {
            return true;
        }
        for (CustomField field : mClientConfig.getCustomFields()) {
            if (field.isAllowBlank()) {
                continue;
            }
            String value = mCustomFieldValues.get(field.getName());
            if(value == null || value.length() == 0) {
                return false;
            }
        }
        return true;
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	// Without a config the attach action is not offered. onClientConfigLoaded invalidates the
    	// menu, which calls this again.
    	if (mClientConfig == null) {
    		return;
    	}
    	inflater.inflate(R.menu.uv_menu_contact, menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// The attach item goes through the permission check. The result of super is returned for
    	// every item, including this one.
    	if( item.getItemId() ==  R.id.uv_action_attact){
            addAttachmentWithPermissionChecking();
    	}
    	return super.onOptionsItemSelected(item);
    }

    /**
     * Add attachment into ticket feedback.
     */
    public void addAttachment() {
		// Also called after permission is granted; the picked image comes back in onActivityResult
		// under RESULT_SELECT_PHOTO.
		Intent intent = new Intent();
		
        intent.setType("image/*");// Put this,it will display image contains all image file, otherwise will display all file
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Asks the picker for content stored on the device.
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true); 
        startActivityForResult(intent, RESULT_SELECT_PHOTO);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	log("ContactFragment onActivityResult");
        // Cancelled picks and other request codes are ignored. The attachment area becomes visible
        // before the checks, so it shows even when the pick is then rejected.
        if (requestCode == RESULT_SELECT_PHOTO && resultCode == Activity.RESULT_OK) {
        	mAttachmentArea.setVisibility(View.VISIBLE);
    		Uri uri = data.getData();
    		// If the URI cannot be mapped to a file path, the pick is dropped without a message.
    		String attachmentPath = Utils.getPath(getActivity(), uri);
    		if(null != attachmentPath){
    			// Get mime type.
    			String extension = MimeTypeMap.getFileExtensionFromUrl(attachmentPath);
    			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    			if(null == mimeType){
    				showToast(R.string.uf_sdk_attachment_format_warning);
    			}else{
    				if(!mimeType.startsWith("image")){
    					showToast(R.string.uf_sdk_attachment_format_warning);
    				}else{
    					File file = new File(attachmentPath);
    					// The size is added first and subtracted again if the picture is rejected.
    					// Example: with 2.5 MiB attached, a 1 MiB file makes 3.5 MiB, which is
    					// over 3 MiB, so the total goes back to 2.5 MiB.
    					mAttTotalSize += file.length();
    					log("mAttTotalSize is:" + mAttTotalSize/1024/1024 + "MB");
    					if(mAttTotalSize > MAX_ATTACHMENT_PIC_TOTAL_SIZE 
    							|| mPictureNumber > ATTACHED_PICTURE_NUMBER_UPPER_BOUND){
    						mAttTotalSize -= file.length();
    						log("mAttTotalSize > MAX_ATTACHMENT_PIC_TOTAL_SIZE, now mAttTotalSize is:" + mAttTotalSize/1024/1024 + "MB");
    						showToast(R.string.uf_sdk_attachment_warning);
    					}else{
    						// Once accepted, the path, count and file are recorded before the
    						// thumbnail row is built, and that row's label reads the updated
    						// total.
    						mPathRecord.add(attachmentPath);
    						log(LOG_TAG_ACTIVITY_RESULT + "After add, the mPathRecord is:" + mPathRecord);
    						mPictureNumber++;
        					log("Total picture number is:" + mPictureNumber);
    						mAttachmentPic.add(file);
    						attachedPictureAreaInit(attachmentPath, file, LOG_TAG_ACTIVITY_RESULT);
    					}
    				}
    			}
    		}
        }
    }
    
    /**
     * Removes the given file from the attached pictures.
     * @param file the attached picture to remove
     */
    public void attRemove(File file){
    	// Removes only from the file list; the paths, count and total size are left as they are.
    	mAttachmentPic.remove(file);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	mPop = true;
        // Completes a pop that a successful send requested while the fragment was paused.
        if (mNeedPop) {
            popBackStack();
        }
        mNeedPop = false;
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	mPop = false;
    }
    
    /**
     * Checks run in order: email present, email matches the pattern, message not empty and not all
     * spaces, required custom fields filled. The first failure shows a message and stops the send.
     */
    public void doSubmit() {
    	final String emailStr = mEmailAddress.getText().toString();
    	final String contentStr = mContactText.getText().toString();
        final String nameStr = mName.getText().toString();
        // Computed before the checks; continuousBlank returns true for an empty string.
        boolean isContailBlankString = continuousBlank(contentStr);
        if (TextUtils.isEmpty(emailStr)) {
            ShowAlertDialog(R.string.uv_error, R.string.uv_msg_user_identity_validation);
        } else if (!mEmailFormat.matcher(emailStr).matches()){
            ShowAlertDialog(R.string.uv_error, R.string.uv_msg_bad_email_format);
        } else {
            // The email and name are saved before the message is checked, so they are kept even if
            // that check then fails.
            saveEmailAndName(emailStr, nameStr);
            if (TextUtils.isEmpty(contentStr) || isContailBlankString) {
                ShowAlertDialog(R.string.uv_error, R.string.uv_msg_custom_fields_validation);
            } else{
                if (validateCustomFields()) {
                    hideKeyboard();
                    List<LocalAttachment> attachmentList = new ArrayList<LocalAttachment>();
                    Iterator<String> keys = mCustomFieldValues.keySet().iterator();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // feedback type
                        if (key.equalsIgnoreCase("Feedback type") && mCustomFieldValues.get(key).equalsIgnoreCase("Bug report")) {
                            attachmentList = tryGetLog();
                        }
                    }

                    for (File f : mAttachmentPic) {
                        // Every picture is labelled image/jpeg, whatever its actual image type. A
                        // picture that can no longer be read is left out, as tryGetLog does.
                        String content = encodeFileToBase64(f);
                        if (TextUtils.isEmpty(content)) {
                            continue;
                        }
                        LocalAttachment attachment = new LocalAttachment(f.getName(), "image/jpeg", content);
                        attachmentList.add(attachment);
                    }
                    // Disabled while the request is in flight; both callbacks enable it again.
                    mSubmitButton.setEnabled(false);
                    mTicketService.createTicket(emailStr, nameStr, contentStr, attachmentList, mCustomFieldValues, new Callback<JsonElement>() {
                        @Override
                        public void success(JsonElement element, Response response) {
                            Babayaga.track(Babayaga.Event.SUBMIT_TICKET);
                            mSubmitButton.setEnabled(true);
                            showToast(R.string.uf_sdk_msg_ticket_created);
                            // Pops now if the fragment is resumed; otherwise sets mNeedPop so
                            // onResume does the pop.
                            if (mPop) {
                                popBackStack();
                            } else {
                                mNeedPop = true;
                            }

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            mSubmitButton.setEnabled(true);
                        }
                    });
                } else {
                    Toast.makeText(getActivity(), R.string.uv_msg_custom_fields_validation, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    
    /**
     * Attaches the configured log file as "attachment", text/plain, only if it exists, is under 2
     * MiB and encodes to a non-empty string. It returns a new mutable list, which doSubmit then
     * appends pictures to.
     */
    private List<LocalAttachment> tryGetLog() {
        List<LocalAttachment> list = new ArrayList<LocalAttachment>();
        Config config = UserVoice.getConfig();
        String filePath = config == null ? null : config.getAttachmentPath();
        if (filePath == null) {
            return list;
        }

        File file = new File(filePath);
        if (file.exists() && file.length() < MAX_ATTACHMENT_FILE_SIZE) {
            String base64Content = encodeFileToBase64(file);
            if (!TextUtils.isEmpty(base64Content)) {
                LocalAttachment attachment = new LocalAttachment("attachment", "text/plain", base64Content);
                list.add(attachment);
            }
        }
        return list;
    }

    /**
     * Makes one read call into a buffer 100 bytes larger than the file and encodes the bytes read
     * with Base64.DEFAULT, which wraps the output in lines. It returns null if the file cannot be
     * opened or read.
     */
    private String encodeFileToBase64(File file) {
        byte[] buffer;
        String base64Outputs = null;
        try {
            FileInputStream fin = new FileInputStream(file);
            buffer = new byte[(int) file.length() + 100];

            int len = fin.read(buffer);
            fin.close();
            base64Outputs = Base64.encodeToString(buffer, 0, len, Base64.DEFAULT);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return base64Outputs;
    }

    @Override
    protected boolean enableEventBus() {
        return false;
    }

	@Override
	protected void onClientConfigLoaded(ClientConfig config) {
        // Stored first, because setupCustomField and the menu rebuild that invalidateOptionsMenu
        // triggers both read mClientConfig.
        mClientConfig = config;
        setupCustomField();
        getActivity().invalidateOptionsMenu();
	}
	
	private void log(String msg){
		Log.v(TAG, msg);
	}
	
	/**
	 * Restores the paths, picture count and total size from the bundle, then rebuilds one
	 * thumbnail row per path. The file list is not in the bundle. With no bundle, the attachment
	 * area starts hidden.
	 */
	private void handleScreenRotation(Bundle savedInstanceState){
    	if(null != savedInstanceState){
    		log("ContactFragment savedInstanceState != null");
    		mPathRecord = savedInstanceState.getStringArrayList(GET_SAVED_PATH_RECORD);
    		mPictureNumber = savedInstanceState.getInt(GET_SAVED_PICTURE_NUMBER);
    		mAttTotalSize = savedInstanceState.getDouble(GET_SAVED_TOTAL_PICTURE_SIZE);
    		log(LOG_TAG_ACTIVITY_CREATED + "mPathRecord original is:" + mPathRecord);
    		if(mPictureNumber == 0){
    			mAttachmentArea.setVisibility(View.GONE);
    		}else{
    			mAttachmentArea.setVisibility(View.VISIBLE);
    		}
    		for(int i = 0; i < mPathRecord.size(); i++){
    			log("onActivityCreated, for loop");
    			String path = mPathRecord.get(i);
    			File file = new File(path);
    			attachedPictureAreaInit(path, file, LOG_TAG_ACTIVITY_CREATED);
    		}
    	}else{
        	mAttachmentArea.setVisibility(View.GONE);
    	}
	}
	
	/**
	 * Builds one thumbnail row and refreshes the shared size label. Example: 1,572,864 bytes gives
	 * 1.5 after rounding half-up to 2 places, so the label reads ": 1.5 MB / 3 MB ".
	 */
	private void attachedPictureAreaInit(final String path, final File file, final String logTag){
		final View view = LayoutInflater.from(getActivity()).inflate(R.layout.uv_fragment_contact_attachment, null);
		ImageView imageView = view.findViewById(R.id.uv_attachment_image);
		mImageLoader.displayImage("file://" + path, imageView);
		mAttTotalSizeView = findViewById(R.id.attachment_total_size);
		mAttachmentList.addView(view);
		mAttTotalSizeView.setText(getString(R.string.uf_sdk_attachment_total_size) + 
				String.format(": %s MB / 3 MB ", 
						new BigDecimal(mAttTotalSize/1024D/1024D).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()));
		// Undoes this picture's share of the files, paths, count and size, then refreshes the
		// label.
		view.findViewById(R.id.uv_attachment_remove).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAttachmentList.removeView(view);
				mAttachmentPic.remove(file);
				mPathRecord.remove(path);
				mPictureNumber--;
				mAttTotalSize -= file.length();
				log(logTag + "After remove, mPathRecord is:" + mPathRecord);
				log(logTag + "After remove, mAttachmentPic size is:" + mAttachmentPic.size());
				log(logTag + "After remove, total picture number is:" + mPictureNumber);
				log(logTag + "After remove, mAttTotalSize is:" + mAttTotalSize/1024/1024 + "MB");
				mAttTotalSizeView.setText(getString(R.string.uf_sdk_attachment_total_size) + 
						String.format(": %s MB / 3 MB ",
								new BigDecimal(mAttTotalSize/1024D/1024D).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()));
				
				//if the image list is empty, hide mAttachmentArea and reset the counters
				if(mAttachmentPic.size() == 0){
					// When the last picture goes, the counters are reset to exactly zero and the
					// area is hidden.
					mAttachmentArea.setVisibility(View.GONE);
					mPathRecord.clear();
					mPictureNumber = 0;
					mAttTotalSize = 0;
				}
			}
		});
	}
	
	/**
	 * The dialog has no buttons; it closes only through Back or a touch outside it.
	 */
	private void ShowAlertDialog(int title, int message){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setMessage(message);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Counts leading spaces and returns true only if every character is a space. "   " gives 3 ==
	 * 3, so true; "" gives 0 == 0, so true; " a" gives 1 != 2, so false. Only ' ' counts, so a tab
	 * or newline makes the result false.
	 */
	private boolean continuousBlank(String s){
		int continuous_blank = 0;
		int position = 0;
		char[] cs = s.toCharArray();
		while(position < s.length()){
			if(cs[position] == ' '){
				continuous_blank++;
				position++;
			}else{
				break;
			}
		}
		if(continuous_blank == s.length()){
			return true;
		}
		return false;
	}
}
