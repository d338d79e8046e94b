/*
 * Builds the user's own profile screen and manages a profile-picture flow. onCreate fills the id,
 * nickname, room title, picture and coin and diamond labels through helper_functions, and wires
 * each tile to start another activity. Tapping the picture opens an action sheet. Camera or
 * gallery yields picUri, performCrop hands it to the cropper, and onActivityResult encodes the
 * cropped bitmap as Base64 PNG, stores it through helper_functions and reloads the view with
 * Glide. imageUri, the camera's target, survives recreation through onSaveInstanceState and
 * onCreate. Permissions are requested on demand, and onRequestPermissionsResult resumes the step
 * that asked.
 */
package com.bradetro.vibolive.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.baoyz.actionsheet.ActionSheet;
import com.bumptech.glide.Glide;
import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.images.cropper.CropImage;
import com.bradetro.vibolive.ui_extensions.CircularImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import utils.Utilities;

public class my_profile_view extends FragmentActivity {

    RelativeLayout btn_prof_edit;
    TextView lbl_my_uuid;
    /**
     * Assigned in onCreate to the most recently created instance, so other code can reach this
     * screen without holding a reference; nothing in this class clears it.
     */
    public static my_profile_view cur_instance;

    CircularImageView img_profile_icon;
    LinearLayout dv_my_friends,dv_my_followers,dv_my_fans,dv_my_feeds,dv_my_chats,dv_my_coins,dv_my_diamonds,dv_my_level,dv_my_ranking,dv_scan_qr,dv_my_settings,dv_feedback,
            dv_follow_us_on_instagram,dv_follow_us_on_facebook,dv_follow_us_on_twitter;

    /**
     * Of these labels, only the coin and diamond ones are assigned, and they are looked up again
     * on every call to set_my_coins_balance and set_my_diamonds_balance.
     */
    TextView lbl_my_level_val,lbl_my_followers_val,lbl_my_fans_val,lbl_my_feeds_val,lbl_my_chats_val,lbl_my_coins_val,lbl_my_diamonds_val,lbl_btn_my_level,lbl_my_ranking_val,
    lbl_scan_qr_val,lbl_my_settings_val,lbl_feedback_val,lbl_follow_us_on_instagram_val,lbl_follow_us_on_facebook_val,lbl_follow_us_on_twitter;
    TextView lbl_my_name,lbl_my_room_tile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profile_view);

        // Published before any view is found, so code reaching cur_instance during onCreate may
        // see views that are still null.
        cur_instance=this;
        // The camera app may outlive this activity; the photo's target comes back from the state.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
        }

        // lbl_my_uuid, lbl_my_name, lbl_my_room_tile and img_profile_icon must all be found before
        // fill_profile_info runs below, since it writes to each of them.
        lbl_my_uuid=(TextView)findViewById(R.id.lbl_my_uuid);

        btn_prof_edit=(RelativeLayout)findViewById(R.id.btn_prof_edit);
        btn_prof_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(my_profile_view.this,popup_edit_userinfo.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // popup_edit_userinfo receives b_source set to edit_prof and reads it itself.
                intent.putExtra("b_source", "edit_prof");
                startActivity(intent);
            }
        });

        img_profile_icon=(CircularImageView)findViewById(R.id.img_profile_icon);
        img_profile_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //check if user has already set the profile pic
                if (!helper_functions.get_my_profile_pic_64(my_profile_view.this).equalsIgnoreCase("")) {
                    // With a stored picture the sheet has four buttons, so indexes 2 (open) and 3
                    // (remove) exist; otherwise only Camera (0) and Gallery (1) appear, and
                    // _ActionSheetListener maps the same indexes in both cases.
                    ActionSheet.createBuilder(my_profile_view.this, my_profile_view.this.getSupportFragmentManager()).setCancelButtonTitle("Cancel")
                            .setOtherButtonTitles("Camera", "Gallery", "Open Image", "Remove image").setCancelableOnTouchOutside(true)
                            .setListener(my_profile_view.this._ActionSheetListener).show();

                } else {
                    ActionSheet.createBuilder(my_profile_view.this, my_profile_view.this.getSupportFragmentManager()).setCancelButtonTitle("Cancel")
                            .setOtherButtonTitles("Camera", "Gallery").setCancelableOnTouchOutside(true)
                            .setListener(my_profile_view.this._ActionSheetListener).show();
                }


            }
        });

        lbl_my_name=(TextView)findViewById(R.id.lbl_my_name);
        lbl_my_room_tile=(TextView)findViewById(R.id.lbl_my_room_tile);
        fill_profile_info();

        dv_my_friends=(LinearLayout)findViewById(R.id.dv_my_friends);
        dv_my_friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        dv_my_followers=(LinearLayout)findViewById(R.id.dv_my_followers);
        dv_my_followers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tiles below each start their own screen and do not wait for a result; only
                // the QR scanner is started for a result.
                Intent i = new Intent(my_profile_view.this,my_profile_view_followers.class);
                startActivity(i);
            }
        });

        dv_my_fans=(LinearLayout)findViewById(R.id.dv_my_fans);
        dv_my_fans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(my_profile_view.this,my_profile_view_fans.class);
                startActivity(i);
            }
        });

        dv_my_feeds=(LinearLayout)findViewById(R.id.dv_my_feeds);
        dv_my_feeds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(my_profile_view.this,my_profile_view_my_feeds.class);
                startActivity(i);
            }
        });

        dv_my_chats=(LinearLayout)findViewById(R.id.dv_my_chats);
        dv_my_chats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(my_profile_view.this,my_profile_view_chats.class);
                startActivity(i);
            }
        });

        dv_my_coins=(LinearLayout)findViewById(R.id.dv_my_coins);
        dv_my_coins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(my_profile_view.this,my_profile_view_coins.class);
                startActivity(i);
            }
        });

        dv_my_diamonds=(LinearLayout)findViewById(R.id.dv_my_diamonds);
        dv_my_diamonds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(my_profile_view.this,activity_recharge_coins_diamonds.class);
                startActivity(i);
            }
        });

        dv_my_level=(LinearLayout)findViewById(R.id.dv_my_level);
        dv_my_level.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(my_profile_view.this,my_profile_view_level.class);
                startActivity(i);
            }
        });


        dv_my_ranking=(LinearLayout)findViewById(R.id.dv_my_ranking);
        dv_my_ranking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(my_profile_view.this, ranking.class));
            }
        });

        dv_scan_qr=(LinearLayout)findViewById(R.id.dv_scan_qr);
        dv_scan_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handles the camera permission before the scanner can start.
                start_the_qr_scanner();
            }
        });

        dv_my_settings=(LinearLayout)findViewById(R.id.dv_my_settings);
        dv_my_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(my_profile_view.this,my_profile_view_settings.class);
                startActivity(i);
            }
        });

        dv_feedback=(LinearLayout)findViewById(R.id.dv_feedback);
        dv_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(my_profile_view.this,user_feedback.class);
                startActivity(i);
            }
        });

        dv_follow_us_on_instagram=(LinearLayout)findViewById(R.id.dv_follow_us_on_instagram);
        dv_follow_us_on_instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(my_profile_view.this,vibo_browser.class);
                intent.putExtra("web_url","https://www.instagram.com/example_live/");
                startActivity(intent);

            }
        });

        dv_follow_us_on_facebook=(LinearLayout)findViewById(R.id.dv_follow_us_on_facebook);
        dv_follow_us_on_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(my_profile_view.this,vibo_browser.class);
                intent.putExtra("web_url","https://www.facebook.com/example.app/");
                startActivity(intent);
            }
        });

        dv_follow_us_on_twitter=(LinearLayout)findViewById(R.id.dv_follow_us_on_twitter);
        dv_follow_us_on_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(my_profile_view.this,vibo_browser.class);
                intent.putExtra("web_url","https://twitter.com/example_live");
                startActivity(intent);
            }
        });

        ImageView btn_prof_back = (ImageView) findViewById(R.id.btn_prof_back);
        btn_prof_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView txt_prof_header = (TextView) findViewById(R.id.txt_prof_header);
        // The font is loaded from assets each time the screen is created.
        Typeface type = Typeface.createFromAsset(getAssets(),"fonts/Lato_Regular_0.ttf");
        txt_prof_header.setTypeface(type);



        // fill coins and diamonds
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread because the server call blocks. The label update is
                // posted with runOnUiThread because views may only be touched on the main thread.
                // An exception is only printed, leaving the label as set at the end of onCreate.
                try {

                    //get latest diamonds value
                    helper_functions.get_my_diamonds_balance_from_server(getApplicationContext());

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            set_my_diamonds_balance();
                        }
                    });

                    // Runs on this worker thread right after the diamond update is queued, not
                    // after it has run.
                    helper_functions.refresh_the_pic_pic(my_profile_view.this);


                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();

        // A second, independent thread for coins, so the two fetches run side by side and either
        // label may update first.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    //get latest coins value
                    helper_functions.get_my_coins_balance_from_server(my_profile_view.this);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            set_my_coins_balance();
                        }
                    });




                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();

        // Shows whatever the local getters return now; the threads above overwrite these labels
        // when their fetches finish.
        set_my_coins_balance();
        set_my_diamonds_balance();


        // Must run after setContentView, because it looks up dv_main_root_container in this
        // layout.
        setTaskBarColored(this);

        if(this.getIntent().hasExtra("ext_cmd")){
            if(this.getIntent().getStringExtra("ext_cmd").equalsIgnoreCase("goto_my_prof_upload_pic")){
                // Runs the picture click listener as if tapped, so the screen opens straight into
                // the photo action sheet.
                img_profile_icon.callOnClick();

            }
        }

    }

    /**
     * Reads the id, nickname, room name and picture bytes through helper_functions and writes them
     * into the views. Glide shows R.mipmap.profile_icon when the bytes fail to load.
     */
    public void  fill_profile_info(){

        //my_uuid
        String str_my_uuid=helper_functions.get_current_uid(getApplicationContext());
        lbl_my_uuid.setText("Vibo ID : "+str_my_uuid);


        //my name
        lbl_my_name.setText(getString(R.string.str_nickname)+" : "+helper_functions.get_my_nickname(getApplicationContext()));

        //room name
        lbl_my_room_tile.setText(getString(R.string.str_broadcasting_title)+" : "+helper_functions.get_my_room_name(getApplicationContext()));


        //fill profile pic
        Glide.with(this)
                .load(helper_functions.get_my_profile_pic_array_byte(getApplicationContext()))
                .asBitmap()
                .error(R.mipmap.profile_icon)
                .into(img_profile_icon);

    }

    /**
     * Request codes matched in onActivityResult; the cropper uses its own CropImage.REQUEST_CODE,
     * and the scanner uses 110.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    static final int REQUEST_IMAGE_GALLERY = 2;
    /**
     * The request for the storage permission, made by has_read_external_storage_permission_granted.
     */
    static final int REQUEST_STORAGE_PERMISSION = 3;
    /**
     * Holds the last cropped bitmap, which is also the source of the stored Base64 string.
     */
    Bitmap thePic = null;
    /**
     * MediaStore row that the camera app writes the photo into; set by open_camera_to_snap and
     * read back in onActivityResult.
     */
    Uri imageUri;
    /**
     * Image handed to the cropper: the rotated file from savebitmap for camera photos, or the
     * picked uri for gallery images.
     */
    private Uri picUri;


    /**
     * Button indexes follow the titles passed to setOtherButtonTitles in onCreate; Cancel and
     * outside taps reach onDismiss, which does nothing.
     */
    ActionSheet.ActionSheetListener _ActionSheetListener=new ActionSheet.ActionSheetListener() {
        @Override
        public void onDismiss(ActionSheet actionSheet, boolean isCancle) {

        }

        @Override
        public void onOtherButtonClick(ActionSheet actionSheet, int index) {


            // When storage permission is not yet held, the check starts the request and the camera
            // opens once it is granted.
            if(index==0){
                if(!has_read_external_storage_permission_granted()){return;}

                open_camera_to_snap();
            }


            if(index==1){
                // The picked image's uri returns in data.getData() under REQUEST_IMAGE_GALLERY.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_IMAGE_GALLERY);
            }


            // open image
            if(index==2){
                // Reachable only when a picture is stored, since index 2 exists only in the
                // four-button sheet.
                ImageViewerActivity.start(my_profile_view.this, "local", img_profile_icon);
            }


            // remove image
            if(index==3){

                new MaterialDialog.Builder(my_profile_view.this)
                        .theme(Theme.LIGHT)
                        .title("Profile image removing")
                        .content("Are you sure you want to remove your user_profile_activity picture?")
                        .positiveText("Yes")
                        .negativeText("No")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Stores an empty string, which the click check in onCreate treats
                                // as no picture, so the next sheet offers only Camera and Gallery.
                                helper_functions.set_my_profile_pic(getApplicationContext(), "");


                                // Reloads from the now-empty store; when loading fails, Glide's
                                // error image takes the picture's place.
                                Glide.with(getApplicationContext())
                                        .load(helper_functions.get_my_profile_pic_array_byte(getApplicationContext()))
                                        .asBitmap()
                                        .error(R.mipmap.profile_icon)
                                        .into(img_profile_icon);





                            }
                        })
                        .show();


            }


        }
    };

    /**
     * Below API 23 permissions are granted at install, so this returns true. On 23 and up it
     * returns false right after asking, because the answer arrives later in
     * onRequestPermissionsResult. Below API 29 the MediaStore insert and the file savebitmap writes
     * need the write permission, which also grants read.
     */
    public boolean has_read_external_storage_permission_granted() {
        boolean bHasPermission =false;
        String storage_permission = Build.VERSION.SDK_INT < 29 ? Manifest.permission.WRITE_EXTERNAL_STORAGE : Manifest.permission.READ_EXTERNAL_STORAGE;

        if (Build.VERSION.SDK_INT >= 23){
            int permissionCheck = checkSelfPermission(storage_permission);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED)
            {   bHasPermission =true; }
            else  {

                // A grant opens the camera from onRequestPermissionsResult.
                requestPermissions(new String[]{storage_permission}, REQUEST_STORAGE_PERMISSION);
            }

        }
        else{
            bHasPermission =true;
        }
        return bHasPermission;
    }

    /**
     * Inserts an empty MediaStore row first and passes its uri as EXTRA_OUTPUT, so the camera
     * writes the full-size photo there. onActivityResult reads the photo back from imageUri rather
     * than from the returned intent.
     */
    private void open_camera_to_snap(){

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Vibo user_profile_activity pic");
        values.put(MediaStore.Images.Media.DESCRIPTION,"Image taken to be used by vibo live user_profile_activity picture");
        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);


    }

    /**
     * Builds text from a string resource and the current balance, e.g. "Coins (120)" when
     * str_coins is Coins and the balance is 120. Called only on the UI thread, from onCreate or
     * through runOnUiThread.
     */
    public void set_my_coins_balance(){
        lbl_my_coins_val=(TextView)findViewById(R.id.lbl_my_coins_val);
        lbl_my_coins_val.setText(getString(R.string.str_coins)+" ("+String.valueOf(helper_functions.get_my_coins_balance(this))+")");
    }

    public void set_my_diamonds_balance(){
        lbl_my_diamonds_val=(TextView)findViewById(R.id.lbl_my_diamonds_val);
        lbl_my_diamonds_val.setText(getString(R.string.str_diamonds)+" ("+String.valueOf(helper_functions.get_my_diamonds_balance(this))+")");
    }

    /**
     * Request code 5 asks for the camera permission. On a grant, onRequestPermissionsResult calls
     * this method again, which then finds the permission held and starts br_qb_scanner with code
     * 110.
     */
    public void start_the_qr_scanner(){

        if (Build.VERSION.SDK_INT >= 23) {
            int permissionCheck = checkSelfPermission(Manifest.permission.CAMERA);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA},5);
            }else{
                Intent intent = new Intent(this,br_qb_scanner.class);
                startActivityForResult(intent, 110 );
            }

        }else{
            Intent intent = new Intent(this,br_qb_scanner.class);
            startActivityForResult(intent, 110 );
        }

    }

    public void scan_result_msg() {
        Log.d("shi", "scan_result_msg()");

        // Posts the dialog to the UI thread, so this method may be called from any thread.
        my_profile_view.this.runOnUiThread(new Runnable() {
            public void run()
            {
                new MaterialDialog.Builder(my_profile_view.this)
                        .theme(Theme.LIGHT)
                        .title("Not found")
                        .content("Sorry,nothing can be found.")
                        .positiveText("OK")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            }
                        })
                        .show();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // Matches the camera request from start_the_qr_scanner.
            case 5: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(this, "Camera permission granted, Retry Now.", Toast.LENGTH_LONG).show();
                    start_the_qr_scanner();
                } else {

                    Toast.makeText(this, "Camera permission denied", Toast.LENGTH_LONG).show();
                }
                break;
            }

            // Matches the single-permission request from
            // has_read_external_storage_permission_granted, so only the first result is read.
            case REQUEST_STORAGE_PERMISSION: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(this, "Thank you, Enjoy Vibo live.", Toast.LENGTH_LONG).show();
                    open_camera_to_snap();
                } else {
                    Toast.makeText(this, "Please allow the storage permission to use this features.", Toast.LENGTH_LONG).show();
                }
                break;
            }

            default:
                // Other codes go to the framework, which passes them on to fragments.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate, so a camera result that arrives after the activity was recreated
        // still finds its target uri.
        outState.putParcelable("imageUri", imageUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, except the cropper's error.
        if (resultCode == RESULT_OK || requestCode == CropImage.REQUEST_CODE && resultCode == CropImage.RESULT_ERROR) {

            // The scanner's code is only logged; no further use is made of it here.
            if (requestCode == 110) {
                //QR code activity
                String scanned_code=data.getExtras().getString("scanned_code");
                Log.v("scanner", scanned_code);

            }

            if (requestCode == REQUEST_IMAGE_CAPTURE) {

                try {
                    // The full photo is read from imageUri, rotated and written out by savebitmap,
                    // and picUri is set to that file before the cropper starts. Any failure along
                    // this chain ends in the toast.
                    Bitmap photo = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                    File sf = savebitmap(photo);
                    picUri = Uri.fromFile(sf);
                    performCrop();
                }catch (Exception ex){
                    ex.printStackTrace();
                    Toast.makeText(this, "Could not use the photo, please try again.", Toast.LENGTH_LONG).show();
                }


            } else if(requestCode == CropImage.REQUEST_CODE) {
                // cropper result
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                // Because of the outer check, resultCode here is either RESULT_OK or
                // CropImage.RESULT_ERROR.
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    try {
                        thePic = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);


                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality of 100 has no effect. The resulting
                        // Base64 string is what the click check in onCreate tests for being
                        // non-empty.
                        thePic.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                        byte[] byteArray = byteArrayOutputStream .toByteArray();
                        // Base64.DEFAULT inserts line breaks into the output.
                        String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
                        helper_functions.set_my_profile_pic(getApplicationContext(), encoded);



                        // Reloads through the helper, so the view shows what was actually stored.
                        Glide.with(this)
                                .load(helper_functions.get_my_profile_pic_array_byte(getApplicationContext()))
                                .asBitmap()
                                .error(R.mipmap.profile_icon)
                                .into(img_profile_icon);


                    }catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Could not use the photo, please try again.", Toast.LENGTH_LONG).show();
                    }


                } else if (resultCode == CropImage.RESULT_ERROR) {
                    Exception error = result.getError();
                    error.printStackTrace();
                    Toast.makeText(this, "Could not use the photo, please try again.", Toast.LENGTH_LONG).show();
                }

            }else if(requestCode == REQUEST_IMAGE_GALLERY && data != null){ //from gallery


                // Gallery images go straight to the cropper; unlike camera photos, they are not
                // rotated.
                picUri = data.getData();
                performCrop();

            }
        }
    }

    /**
     * Builds a uri for a fixed file name in the app's external cache directory, or returns null
     * when that directory is unavailable.
     */
    private Uri getCaptureImageOutputUri() {
        Uri outputFileUri = null;
        File getImage = getExternalCacheDir();
        if (getImage != null) {
            outputFileUri = Uri.fromFile(new File(getImage.getPath(), "pickImageResult.jpeg"));
        }
        return outputFileUri;
    }


    // rotates the captured photo by 90 degrees and writes it as JPEG to external storage
    public static File savebitmap(Bitmap bmp) throws IOException {
        // Every call writes the same file name in the storage root, so each capture replaces the
        // last. createNewFile returns false without error when the file already exists, and
        // FileOutputStream then truncates it.
        Bitmap bitmap = rotateImage(bmp,90f);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String filename = Environment.getExternalStorageDirectory() + File.separator + "pickImageResult.jpeg";
        File f = new File(filename);
        f.createNewFile();
        FileOutputStream fo = new FileOutputStream(f);
        fo.write(bytes.toByteArray());
        fo.close();
        return f;
    }
    /**
     * Starts the cropper on picUri, which must be set before this call. Its result comes back with
     * request code CropImage.REQUEST_CODE.
     */
    private void performCrop() {
        // open the cropper for the picked image

        CropImage.activity(picUri)
                .start(this);

    }
    /**
     * Returns a new bitmap. At 90 degrees the width and height swap, so 4000x3000 becomes
     * 3000x4000; the last argument turns on filtering.
     */
    public static Bitmap rotateImage(Bitmap src, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }


    /**
     * Makes the status bar translucent so content draws beneath it, and adds a view with the bar's
     * height to the top of the decor view, colored mjahul_top_bg_color. It then pushes
     * dv_main_root_container down by that height. The cast means the container's parent must be a
     * FrameLayout.
     */
    public void  setTaskBarColored(final Activity context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = context.getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            int barHeight = Utilities.getStatusBarHeight(context);

            View topBar = new View(context);
            topBar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  barHeight));
            topBar.getLayoutParams().height = barHeight;

            ((ViewGroup) w.getDecorView()).addView(topBar);
            topBar.setBackgroundColor(context.getResources().getColor(R.color.mjahul_top_bg_color));

            RelativeLayout main_root_container=(RelativeLayout)findViewById(R.id.dv_main_root_container);
            FrameLayout.LayoutParams  r_layoutParams = (FrameLayout.LayoutParams )main_root_container.getLayoutParams();
            r_layoutParams.setMargins(0, barHeight, 0,0);
            main_root_container.setLayoutParams(r_layoutParams);
        }

    }



}
