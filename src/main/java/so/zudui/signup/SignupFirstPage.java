/*
 * Collects the avatar, user name and gender for the first signup step and hands them on to the
 * second step. initVariable decodes the two default avatar drawables into byte arrays and starts
 * with the male one. The gender radio group swaps that default avatar until a cropped photo
 * replaces it. Photos come back through onActivityResult: an album or camera result is sent to
 * cropping, and the cropped file becomes the avatar bytes. The Next button checks the avatar, then
 * the name, stores a new SignupEntity in EntityTableUtil and opens SignupSecondPage, which reads
 * that same entity.
 */
package so.zudui.signup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import so.zudui.entity.SignupEntity;
import so.zudui.launch.activity.R;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.ImageLoaderUtil;
import so.zudui.util.PicFromMediaUtil;
import so.zudui.util.SerializePicturesUtil;

public class SignupFirstPage extends SherlockActivity {
    /**
     * Holds this activity. It is assigned in initVariable and used by the listeners for toasts,
     * resources and intents.
     */
    private Context context = null;

    private ImageView abBackImageView = null;
    private TextView abTitleTextView = null;
    private TextView abFunctionTextView = null;

    private ImageView avatarImageView = null;
    private PicFromMediaUtil picFromMediaUtil = null;
    private ImageLoaderUtil imageLoaderUtil = null;
    private ImageLoader imageLoader = null;
    private DisplayImageOptions options = null;
    /**
     * Set only for an album result (request 1000), then passed to cropping.
     */
    private Uri avatarUri = null;
    private byte[] defaultMaleAvatarBuffer = null;
    private byte[] defaultFemaleAvatarBuffer = null;
    /**
     * Bytes submitted as the avatar. They start as the default male bytes, follow gender while
     * isDefaultAvatar is true, and are replaced by the cropped file's bytes.
     */
    private byte[] avatarBuffer = null;
    /**
     * Becomes false only after a cropped image has been read. From then on, gender changes no
     * longer touch the avatar.
     */
    private boolean isDefaultAvatar = true;

    private EditText nameEditText = null;
    private RadioGroup genderRadioGroup = null;
    private RadioButton maleBtn = null;
    private RadioButton femaleBtn = null;
    /**
     * 1 means male and 2 means female, as set by the radio listener. The initial 1 matches the
     * male default avatar chosen in initVariable.
     */
    private int gender = 1;

    private SignupEntity signupEntity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_signup_page_first);

        // Order matters: initVariable assigns context before initActionBar calls
        // context.getResources(). nameEditText is read only inside a click listener, so finding it
        // afterwards is fine.
        initVariable();
        initActionBar();
        initSignupFirstPageView();
    }

    private void initVariable() {
        context = this;

        picFromMediaUtil = new PicFromMediaUtil(context);

        signupEntity = new SignupEntity();

        imageLoaderUtil = new ImageLoaderUtil(context);
        imageLoader = imageLoaderUtil.getInstance();
        options = imageLoaderUtil.getOptions();

        // Both defaults are decoded once and kept only as bytes. If the conversion throws,
        // avatarBuffer stays null, so Next shows the no-avatar toast until a photo is cropped.
        SerializePicturesUtil serializePicturesUtil = new SerializePicturesUtil();
        Bitmap maleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pic_default_male);
        Bitmap femaleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pic_default_female);
        try {
            defaultMaleAvatarBuffer = serializePicturesUtil.getByteArrayFromBitMap(maleBitmap);
            defaultFemaleAvatarBuffer = serializePicturesUtil.getByteArrayFromBitMap(femaleBitmap);
            avatarBuffer = defaultMaleAvatarBuffer;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The bitmaps are recycled whether or not conversion succeeded, since only the byte
            // arrays are kept.
            maleBitmap.recycle();
            femaleBitmap.recycle();
        }
    }

    private void initActionBar() {
        View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_textbtn, null);
        // Alpha 245 of 255 gives an almost opaque white action bar.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.argb(245, 255, 255, 255)));
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(actionBarView);

        abBackImageView = (ImageView) actionBarView.findViewById(R.id.actionbar_back);
        abTitleTextView = (TextView) actionBarView.findViewById(R.id.actionbar_title);
        abTitleTextView.setText(context.getResources().getString(R.string.title_signup_page_first));
        abFunctionTextView = (TextView) actionBarView.findViewById(R.id.actionbar_textview_function);
        abFunctionTextView.setText(getResources().getString(R.string.text_btn_next));

        abBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        abFunctionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar is checked before the name, so a missing avatar is reported even when
                // the name is also empty.
                if (avatarBuffer == null || avatarBuffer.length == 0) {
                    Toast.makeText(context, context.getResources().getString(R.string.text_signup_notify_no_avatar), Toast.LENGTH_SHORT).show();
                } else {
                    String name = nameEditText.getText().toString();
                    if (name == null || name.equals("")) {
                        Toast.makeText(context, context.getResources().getString(R.string.text_signup_notify_no_name), Toast.LENGTH_SHORT).show();
                    } else {
                        signupEntity.setAvatar(avatarBuffer);
                        signupEntity.setUserName(name);
                        signupEntity.setGender(gender);
                        // The entity is kept in EntityTableUtil so that the next two pages can
                        // fetch and extend this same instance with getSignupEntity.
                        EntityTableUtil.setSignupEntity(signupEntity);

                        Intent intent = new Intent(context, SignupSecondPage.class);
                        // This page is not finished, so going back from the second page returns
                        // here with the fields still filled in.
                        context.startActivity(intent);
                    }
                }
            }
        });
    }

    private void initSignupFirstPageView() {
        avatarImageView = (ImageView) findViewById(R.id.signup_first_page_imageview_avatar);
        nameEditText = (EditText) findViewById(R.id.signup_first_page_edittext_name);
        genderRadioGroup = (RadioGroup) findViewById(R.id.signup_first_page_radiogroup_gender);
        maleBtn = (RadioButton) findViewById(R.id.signup_first_page_radiobtn_male);
        femaleBtn = (RadioButton) findViewById(R.id.signup_first_page_radiobtn_female);

        avatarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar itself changes only when onActivityResult later receives a successful
                // request 1002.
                picFromMediaUtil.getPhotosDialog();
            }
        });

        genderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // For example, checking female while the default is shown sets gender to 2 and
                // swaps both the buffer and the image to the female default. After a photo has
                // been cropped, only gender changes.
                if (checkedId == maleBtn.getId()) {
                    gender = 1;
                    if (isDefaultAvatar) {
                        avatarBuffer = defaultMaleAvatarBuffer;
                        avatarImageView.setImageResource(R.drawable.pic_default_male);
                    }
                } else if (checkedId == femaleBtn.getId()) {
                    gender = 2;
                    if (isDefaultAvatar) {
                        avatarBuffer = defaultFemaleAvatarBuffer;
                        avatarImageView.setImageResource(R.drawable.pic_default_female);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result other than RESULT_OK, including a cancel, only shows a fixed toast and leaves
        // the avatar untouched.
        if (resultCode != RESULT_OK) {
            Toast.makeText(this, "未读取照片", Toast.LENGTH_SHORT).show();
        } else {
            // picked from the album
            if (requestCode == 1000) {
                avatarUri = data.getData();
                // The album image is not used directly. Its crop result arrives later under
                // request 1002.
                picFromMediaUtil.performCrop(avatarUri);
            }

            // taken with the camera
            if (requestCode == 1001) {
                // The camera output is read from the path in PicFromMediaUtil.getFile(). The crop
                // result is read back from that same path under 1002.
                File file = PicFromMediaUtil.getFile();
                picFromMediaUtil.performCrop(Uri.fromFile(file));
            }

            // cropped
            if (requestCode == 1002) {
                File file = PicFromMediaUtil.getFile();

                // If cropping did not write the file, the bitmap in the "data" extra is saved
                // there instead. PNG is lossless, so the quality value of 100 has no effect.
                if (!file.exists()) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap bmp = extras.getParcelable("data");
                        FileOutputStream fos = null;

                        try {
                            fos = new FileOutputStream(file);
                            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            // Flushing and closing in finally makes sure the file is complete
                            // before it is displayed and read into bytes below.
                            if (fos != null) {
                                try {
                                    fos.flush();
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                String PhotoUriStringfromSD = "file://" + file.toString();
                imageLoader.displayImage(PhotoUriStringfromSD, avatarImageView, options);

                SerializePicturesUtil serializePicturesUtil = new SerializePicturesUtil();
                // Clearing isDefaultAvatar afterwards stops the gender listener from overwriting
                // these photo bytes.
                avatarBuffer = serializePicturesUtil.getByteArrayByFile(file);
                isDefaultAvatar = false;
            }
        }
    }
}
