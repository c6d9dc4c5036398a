/*
 * Drives the contact form in PortalActivity against the StubServer data from StubTestBase. launch
 * opens the form, with or without a category, and waits until the client config has loaded and
 * shown its marker view. The tests then type into the form, tap send or the attach menu, and
 * inspect the toast, the latest alert dialog or the tickets the server recorded. Attachments reach
 * ContactFragment through onActivityResult, either as a file URI from pick or as a media document
 * URI that MediaProvider resolves to a file path. Several tests change server data or config
 * before launch, because the form reads them when it opens.
 */
package com.uservoice.uservoicesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.uservoice.uservoicesdk.activity.PortalActivity;
import com.uservoice.uservoicesdk.fragment.ContactFragment;
import com.uservoice.uservoicesdk.util.UserAccountUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactTest extends StubTestBase {

    /**
     * A null category uses the plain launchContactUs entry; any other value passes the category
     * along, as the bug report test does with 1.
     */
    private PortalActivity launch(Integer category) throws Exception {
        if (category == null) {
            UserVoice.launchContactUs(app);
        } else {
            UserVoice.launchContactUs(app, category);
        }
        PortalActivity activity = startedActivity(PortalActivity.class);
        // The loaded marker can exist before it becomes visible, so both checks are needed before
        // the form is used.
        waitFor(() -> activity.findViewById(R.id.uf_sdk_clientconfig_loaded) != null
                && activity.findViewById(R.id.uf_sdk_clientconfig_loaded).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the message of the newest alert dialog, or null when no dialog has been shown yet.
     */
    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /**
     * Writes the given number of zero bytes to a file under the cache directory, so only the
     * file's name and length matter to the attachment checks.
     */
    private File file(String name, int size) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    @Test
    public void bugReportTicketIsSentWithFieldsAndLog() throws Exception {
        // A saved identity must prefill the email and name fields.
        UserAccountUtils.saveEmailAndName(app, "ann@example.com", "Ann");
        // The configured attachment path makes the form send this log with the ticket; it shows up
        // below as attachment 0 with type text/plain.
        config.setAttachmentPath(file("app.log", 100).getPath());
        PortalActivity activity = launch(1);

        assertEquals("ann@example.com", ((EditText) activity.findViewById(R.id.email_address)).getText().toString());
        assertEquals("Ann", ((EditText) activity.findViewById(R.id.name)).getText().toString());
        assertEquals("Tell us about Camera", ((EditText) activity.findViewById(R.id.contact_text)).getHint().toString());
        ViewGroup fields = activity.findViewById(R.id.custom_feild_area);
        // Category 1 brings two custom fields, and the select field starts on "Bug report".
        assertEquals(2, fields.getChildCount());
        assertEquals("Feedback type", ((TextView) fields.getChildAt(0).findViewById(R.id.uv_header_text)).getText());
        assertEquals("Phone model", ((TextView) fields.getChildAt(1).findViewById(R.id.uv_header_text)).getText());
        Spinner type = fields.getChildAt(0).findViewById(R.id.uv_select_field);
        assertEquals("Bug report", type.getSelectedItem());
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.uv_action_attact));

        type(activity, R.id.contact_text, "The camera crashes");
        activity.findViewById(R.id.submit_button).performClick();
        waitFor(() -> activity.isFinishing());
        assertEquals(app.getString(R.string.uf_sdk_msg_ticket_created), ShadowToast.getTextOfLatestToast());

        Map<String, String> ticket = server.tickets.get(0);
        assertEquals("ann@example.com", ticket.get("email"));
        assertEquals("Ann", ticket.get("name"));
        assertEquals("The camera crashes", ticket.get("ticket[message]"));
        // Custom field values are sent in the ticket under their field names.
        assertEquals("Bug report", ticket.get("ticket[custom_field_values][Feedback type]"));
        assertEquals("text/plain", ticket.get("ticket[attachments][0][content_type]"));
        assertEquals("attachment", ticket.get("ticket[attachments][0][name]"));
    }

    @Test
    public void invalidFormsSendNothing() throws Exception {
        PortalActivity activity = launch(null);
        View send = activity.findViewById(R.id.submit_button);

        // Checks run in order: missing identity, then a malformed address, then a blank message.
        // Each failure shows a dialog and sends nothing.
        send.performClick();
        assertEquals(app.getString(R.string.uv_msg_user_identity_validation), dialogMessage());
        type(activity, R.id.email_address, "not an address");
        send.performClick();
        assertEquals(app.getString(R.string.uv_msg_bad_email_format), dialogMessage());
        type(activity, R.id.email_address, "bob@example.com");
        // A message made only of spaces counts as empty.
        type(activity, R.id.contact_text, "   ");
        send.performClick();
        assertEquals(app.getString(R.string.uv_msg_custom_fields_validation), dialogMessage());
        assertTrue(server.tickets.isEmpty());
    }

    @Test
    public void requiredFieldMustBeFilled() throws Exception {
        // Making the second custom field non-blank and running init again before launch means the
        // form opens with a required field.
        server.data.getAsJsonObject("client").getAsJsonArray("custom_fields").get(1).getAsJsonObject()
                .addProperty("allow_blank", false);
        UserVoice.init(config, app);
        PortalActivity activity = launch(null);
        type(activity, R.id.email_address, "bob@example.com");
        type(activity, R.id.contact_text, "Hello");
        activity.findViewById(R.id.submit_button).performClick();
        // Here the failure shows as a toast, not a dialog.
        assertEquals(app.getString(R.string.uv_msg_custom_fields_validation), ShadowToast.getTextOfLatestToast());
        assertTrue(server.tickets.isEmpty());

        // Typed last, with the focus still in the field.
        ViewGroup fields = activity.findViewById(R.id.custom_feild_area);
        ((EditText) fields.getChildAt(1).findViewById(R.id.uv_text_field)).setText("ZS620KL");
        // The value typed into the custom field must be read at send time, even though the field
        // still holds the focus.
        activity.findViewById(R.id.submit_button).performClick();
        waitFor(() -> !server.tickets.isEmpty());
        assertEquals("ZS620KL", server.tickets.get(0).get("ticket[custom_field_values][Phone model]"));
    }

    @Test
    public void serverRefusalsShowTheirDialogs() throws Exception {
        PortalActivity activity = launch(null);
        View send = activity.findViewById(R.id.submit_button);
        // This address passes the form's own check, so the server's refusal is what brings up the
        // bad-format dialog. Waiting for the send button to be enabled again confirms the request
        // has finished.
        type(activity, R.id.email_address, "bob@example..com");
        type(activity, R.id.contact_text, "Hello");
        send.performClick();
        waitFor(() -> send.isEnabled() && app.getString(R.string.uv_msg_bad_email_format).equals(dialogMessage()));

        // With the server down the request fails, the connection error dialog appears and the form
        // stays open.
        server.shutdown();
        type(activity, R.id.email_address, "bob@example.com");
        send.performClick();
        waitFor(() -> send.isEnabled() && app.getString(R.string.uf_sdk_connection_error_msg).equals(dialogMessage()));
        assertFalse(activity.isFinishing());
    }

    /**
     * Simulates the attach flow: the menu item must start a GET_CONTENT picker, and the chosen
     * file comes back with request code 1 and a file URI.
     */
    private void pick(PortalActivity activity, File file) {
        shadowOf(activity).clickMenuItem(R.id.uv_action_attact);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        ContactFragment fragment = (ContactFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ContactFragment.class.getName());
        fragment.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void picturesAreLimitedInKindCountAndSize() throws Exception {
        // Only .jpg maps to an image type, so the .txt file is refused for its format.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PortalActivity activity = launch(null);
        ViewGroup list = activity.findViewById(R.id.attachment_list);

        pick(activity, file("notes.txt", 10));
        assertEquals(app.getString(R.string.uf_sdk_attachment_format_warning), ShadowToast.getTextOfLatestToast());
        // A file one byte over 3 MB is refused for its size.
        pick(activity, file("big.jpg", 3 * 1024 * 1024 + 1));
        assertEquals(app.getString(R.string.uf_sdk_attachment_warning), ShadowToast.getTextOfLatestToast());
        // Eleven quarter-megabyte pictures are picked but only ten are kept, so 10 × 0.25 MB gives
        // the 2.5 MB total.
        for (int i = 0; i < 11; i++) {
            pick(activity, file("p" + i + ".jpg", 1024 * 1024 / 4));
        }
        assertEquals(10, list.getChildCount());
        assertEquals("Total size: 2.5 MB / 3 MB ", ((TextView) activity.findViewById(R.id.attachment_total_size)).getText());
        // Only the attached pictures are kept for a rotation.
        Bundle state = new Bundle();
        // The saved state lists the path of each attached picture, ten here, and none of the
        // refused files.
        activity.getSupportFragmentManager().findFragmentByTag(ContactFragment.class.getName()).onSaveInstanceState(state);
        assertEquals(10, state.getStringArrayList("mPathRecord").size());

        // Removing one picture leaves nine, and the total drops to 9 × 0.25 = 2.25 MB.
        list.getChildAt(0).findViewById(R.id.uv_attachment_remove).performClick();
        assertEquals(9, list.getChildCount());
        assertEquals("Total size: 2.25 MB / 3 MB ", ((TextView) activity.findViewById(R.id.attachment_total_size)).getText());
    }

    /** The media provider as the system picker's document URIs reach it: one picture, 42. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Set by the test before the provider is registered; it is the file path returned for row
         * 42.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA});
            // Only a query on the external images URI whose first argument is "42" gets a row; any
            // other query gets an empty cursor with the same columns.
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) && args != null && "42".equals(args[0])) {
                cursor.addRow(new Object[]{42, path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pictureFromTheSystemPickerIsAttached() throws Exception {
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        MediaProvider.path = file("IMG_42.jpg", 1024).getPath();
        // Registering under the MediaStore authority lets the fragment resolve the media document
        // id to MediaProvider's path.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        PortalActivity activity = launch(null);
        ContactFragment fragment = (ContactFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ContactFragment.class.getName());
        // The document id image:42 carries the row id the provider answers to, so exactly one
        // attachment should appear.
        fragment.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(
                DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:42")));
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.attachment_list)).getChildCount());
    }

    @Test
    public void deniedPermissionLeadsToSettingsHint() throws Exception {
        PortalActivity activity = launch(null);
        // The first tap is followed by a denied permission result. After that, the second tap
        // shows the settings description dialog instead of a picker.
        shadowOf(activity).clickMenuItem(R.id.uv_action_attact);
        ContactFragment fragment = (ContactFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ContactFragment.class.getName());
        fragment.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(activity).clickMenuItem(R.id.uv_action_attact);
        assertEquals(app.getString(R.string.uf_sdk_storage_permission_description), dialogMessage());
    }

    @Test
    public void backWithTextAsksBeforeLeaving() throws Exception {
        PortalActivity activity = launch(null);
        type(activity, R.id.contact_text, "Half a thought");
        // With unsent text, back shows a discard confirmation instead of finishing; only the
        // positive button ends the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(app.getString(R.string.uf_sdk_msg_confirm_discard_topic), dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
