/*
 * Drives the NVR's add-channel screen through Robolectric, which every test starts with channel
 * "0", the NVR's ID and a list holding one existing channel. Each test taps one of the screen's
 * rows and follows the activity that the tap started. A found ID comes back through receiveResult.
 * addByHand then checks that the add-by-hand screen was sent the channel, the found ID and the
 * NVR's ID, and builds it so its prefilled fields can be checked. qrCode draws ZXing codes into
 * bitmaps, which serve as camera frames in one test and as picked images in another.
 */
package com.ralrino.p2pcms.activity;

import static com.ralrino.p2pcms.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralrino.p2pcms.model.ChannalInfo;
import com.ralrino.p2pcms.scan.CaptureActivity;
import com.welteren.core.utils.FieldUtils;
import com.zcloud.p2pviewcam.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The ways of adding a channel to an NVR, the QR scan among them. */
@RunWith(RobolectricTestRunner.class)
public class AddChannalActivityTest {

    /**
     * NVR goes out as "did" and is expected back as "mydid". UID is the ID of the one existing
     * channel and also the text of the scanned code.
     */
    private static final String NVR = "NVRA-123456-ABCDE", UID = "ABCD1234EFGH5678IJKL";
    private Activity screen;

    @Before
    public void setUp() {
        newStart();
        ArrayList<ChannalInfo> channels = new ArrayList<>();
        // The existing channel is built from JSON. The LAN search test later checks that this same
        // list is forwarded in the "list" extra.
        channels.add((ChannalInfo) FieldUtils.convertBeanByJson(ChannalInfo.class, "{\"ch\":\"1\",\"uid\":\"" + UID + "\"}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddChannalActivity.class)
                .putExtra("ch", "0").putExtra("did", NVR).putExtra("list", (Serializable) channels);
        // setup() takes the activity through create, start and resume, so its list and receivers
        // are live before any tap.
        screen = Robolectric.buildActivity(AddChannalActivity.class, intent).setup().get();
    }

    /**
     * The click passes a null view and uses the row as its id. getNextStartedActivityForResult
     * removes the intent it returns, so each call sees a newer request, and it returns null if the
     * click started none.
     */
    private ShadowActivity.IntentForResult choose(int row) {
        ((ListView) screen.findViewById(R.id.lv_cha_manager)).performItemClick(null, row, row);
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    /** The add-by-hand screen that the found ID opened, started as the app starts it. */
    private Activity addByHand(String id) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddChannalByHandActivity.class.getName(), intent.getComponent().getClassName());
        // The by-hand row has found nothing, so "did" is null there. For the scan, search and
        // image rows, "did" carries the found ID, while "mydid" always carries the NVR's ID.
        assertEquals(java.util.Arrays.asList("0", id, NVR), java.util.Arrays.asList(intent.getStringExtra("ch"), intent.getStringExtra("did"),
                intent.getStringExtra("mydid")));
        // The add-by-hand screen is built from the very intent this screen sent, so it sees the
        // same extras the app would pass.
        return Robolectric.buildActivity(AddChannalByHandActivity.class, intent).setup().get();
    }

    private static Bitmap qrCode(String text, int size) throws Exception {
        // encode returns a size by size BitMatrix, so a size of 300 gives a 300 x 300 code with
        // its quiet zone included.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Each set module becomes opaque black and every other pixel opaque white. In
                // ARGB_8888 the low byte is therefore 0x00 or 0xff, which the scan test reads as
                // luminance.
                bitmap.setPixel(x, y, code.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        return bitmap;
    }

    @Test
    public void listsFourWaysAndAddsByHand() {
        ListView list = screen.findViewById(R.id.lv_cha_manager);
        int[] labels = {R.string.btnManualAdd, R.string.btnScan, R.string.btnSearch, R.string.btnSearchByImage};
        // The adapter has five rows, but only rows 1 to 4, the four ways of adding, are checked
        // here.
        assertEquals(5, list.getAdapter().getCount());
        for (int row = 1; row <= 4; row++) {
            android.view.View view = list.getAdapter().getView(row, null, list);
            // labels[row - 1] pairs row 1 with manual add, and so on through row 4 with search by
            // image.
            assertEquals(string(labels[row - 1]), ((TextView) view.findViewById(R.id.tv_ser_title)).getText());
            assertNotNull(((ImageView) view.findViewById(R.id.iv_dev_icon)).getDrawable());
        }

        list.performItemClick(null, 1, 1);
        // Channel "0" gives the nickname "Cam1", just as channel "2" gives "Cam3" in
        // NvrChannelTest.
        assertEquals("Cam1", text(addByHand(null), R.id.edtNickName));

        // the channel is added: this screen closes too
        screen.sendBroadcast(new Intent("AddChannalByHandActivity_RET_SET_CODEC_CFG_SUCCESS"));
        // Running the looper with no time advance delivers the pending broadcast before
        // isFinishing is read.
        idle(java.time.Duration.ZERO);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void addsTheUidOfAScannedQrCode() throws Exception {
        ShadowActivity.IntentForResult scan = choose(2);
        // Request code 300 is what ties the scan result back to this screen.
        assertEquals(300, scan.requestCode);
        // Registering camera 0 lets the capture screen find and open a camera under the shadow.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ActivityController<CaptureActivity> capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup();
        SurfaceHolder holder = ((SurfaceView) capture.get().findViewById(R.id.preview_view)).getHolder();
        // The fake surface holder never creates a surface on its own. Calling surfaceCreated on
        // every registered callback starts the preview the way a real surface would.
        for (SurfaceHolder.Callback c : shadowOf((SurfaceView) capture.get().findViewById(R.id.preview_view))
                .getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(holder);
        }
        // The camera is read from the capture screen's private field "camera" so its shadow can
        // feed preview frames.
        Camera camera = ReflectionHelpers.getField(capture.get(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame has width * height luminance bytes followed by half as many chroma bytes.
        // A 640 x 480 preview, for example, gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        shadowOf(camera).invokePreviewCallback(frame);
        // An all-zero frame holds no code, so the capture screen must stay open.
        assertFalse(capture.get().isFinishing());

        // an NV21 frame: the QR code in its luminance plane, grey chroma
        Bitmap code = qrCode(UID, Math.min(size.width, size.height));
        for (int i = 0; i < frame.length; i++) {
            // i walks the frame row by row. Any y at or beyond the preview height falls in the
            // chroma part.
            int x = i % size.width, y = i / size.width;
            // Chroma bytes and any luminance outside the code get 128. Inside the code, the low
            // byte of the pixel becomes the luminance: 0 for black and 255 for white, which is
            // stored as the byte -1.
            frame[i] = (byte) (y >= size.height || x >= code.getWidth() || y >= code.getHeight() ? 128
                    : code.getPixel(x, y) & 0xff);
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(capture.get().isFinishing());
        // Taking the capture screen through pause, stop and destroy must release the camera it
        // opened.
        capture.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());

        // The capture screen's result code and intent are handed back as the answer to the scan
        // request.
        shadowOf(screen).receiveResult(scan.intent, shadowOf(capture.get()).getResultCode(),
                shadowOf(capture.get()).getResultIntent());
        // A scanned UID reaches the add-by-hand screen with TUTK shown as its protocol.
        assertEquals("TUTK", text(addByHand(UID), R.id.edts));
    }

    @Test
    public void addsADeviceFoundOnTheLan() {
        ShadowActivity.IntentForResult search = choose(3);
        assertEquals(DeviceLanSearchActivity.class.getName(), search.intent.getComponent().getClassName());
        // The search screen is sent the existing channels, so it can hide them, as
        // DeviceLanSearchActivityTest checks.
        assertEquals(UID, ((ChannalInfo) ((List<?>) search.intent.getSerializableExtra("list")).get(0)).getUID());
        // The search returns its ID under "DID". An ID of this dashed form opens the add-by-hand
        // screen with ZWP2P selected.
        shadowOf(screen).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra("DID", "AZWYZ-123456-ABCDE"));
        assertEquals("ZWP2P", text(addByHand("AZWYZ-123456-ABCDE"), R.id.edts));
    }

    public static class Images extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // The row has exactly one value, so MatrixCursor accepts it only if the screen asks
            // for exactly one column.
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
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
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void importsTheQrCodeOfAnImage() throws Exception {
        Robolectric.setupContentProvider(Images.class, "media");
        File image = new File(screen.getCacheDir(), "code.png");
        // The path is set before the file exists, so the first pick points at a missing image.
        Images.path = image.getPath();
        // no image at the path yet: the load error, not a crash
        shadowOf(screen).receiveResult(choose(4).intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // The first pick's file does not exist yet, so loading it must give the load error rather
        // than a crash.
        assertEquals(string(R.string.load_two_dimensional_error), toast());
        // The toasts are cleared so the check after the loop sees only what the two images
        // produced.
        ShadowToast.reset();
        Bitmap blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xffffffff);
        // The blank white image holds no code and gives the load error. The code image is written
        // to the same path and is picked through the same URI.
        for (Bitmap bitmap : new Bitmap[]{blank, qrCode("AZWYZ-654321-EDCBA", 300)}) {
            try (FileOutputStream out = new FileOutputStream(image)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ShadowActivity.IntentForResult pick = choose(4);
            // The image row asks for a chooser rather than opening a gallery directly.
            assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
            shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        }
        // The error from the blank image is still the toast read after the code image is loaded.
        assertEquals(string(R.string.load_two_dimensional_error), toast());
        // The ID decoded from the second image reaches the add-by-hand screen.
        addByHand("AZWYZ-654321-EDCBA");
    }
}
