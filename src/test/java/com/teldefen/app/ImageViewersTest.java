/*
 * Checks two picture viewers. The first is the product-detail banner, which opens
 * LookImageActivity, whose save action writes a picture to the device gallery. Pictures come from
 * the server's upload store: a small generated JPEG is put under each key, then a product naming
 * those keys is published through the app's own service call. The product id is read back from
 * ShopRoutes. The second test checks the welcome guide's pointer dots after the pager moves.
 */
package com.teldefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galleno.imagechooser.DeviceImages;
import com.teldefen.AppTestCase;
import com.teldefen.R;
import com.teldefen.WelcomeGuideActivity;
import com.teldefen.widget.GuideGallery;
import com.bellatro.client.android.app.ProductDetailActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import backend.ShopRoutes;
import backend.UploadRoutes;

/**
 * Each test builds its own data on the server, so the tests do not depend on each other's order.
 */
public class ImageViewersTest extends AppTestCase {

    /**
     * Encodes a blank 40 by 30 RGB image as JPEG in memory; its content is never checked, so any
     * decodable picture does.
     */
    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** A product of this seller with two pictures uploaded earlier; its id. */
    private long productWithPictures(User seller, String... keys) throws Exception {
        // Every key gets the same bytes, so the server holds one file for each key the product
        // names.
        for (String key : keys) {
            UploadRoutes.of(server).files.put(key, jpeg());
        }
        // A one-element array lets the anonymous callback set a flag the lambda reads, since
        // captured locals must be effectively final.
        final boolean[] done = {false};
        service().requestData(seller.storeID + "", "博世刹车片", "0", "100200001", "0", "", "120.5", "8", "原厂正品",
                "110105", new ArrayList<String>(Arrays.asList(keys)), "[]", "[M010101]", new ProxyCallback<ImApiResponse>() {
                    @Override
                    public void onComplete() {
                        done[0] = true;
                    }
                });
        waitTimed("product published", () -> done[0]);
        // The id is the first key of the server's product map, which is only the right one while
        // this test has published a single product.
        return ShopRoutes.of(server).products.keySet().iterator().next();
    }

    @Test
    public void aBannerPictureOpensFullSizeAndIsSavedToTheGallery() throws Exception {
        // The gallery is installed before anything else, so it can later be queried for what the
        // viewer saved.
        DeviceImages gallery = DeviceImages.install();
        User seller = signIn("张三", 1);
        long productId = productWithPictures(seller, "ohter_2_front.jpg", "ohter_2_side.jpg");
        ProductDetailActivity detail = startActivity(ProductDetailActivity.class, new Intent(app(), ProductDetailActivity.class)
                .putExtra("extra_productId", (int) productId).putExtra("is_from", 0));
        final ViewGroup dots = (ViewGroup) detail.findViewById(R.id.indicatorGroup);
        // The banner is ready once its indicator group holds one dot per picture: two here.
        waitTimed("banner shown", () -> dots.getChildCount() == 2);

        GuideGallery banner = (GuideGallery) detail.findViewById(R.id.gallery);
        // Clicking the selected banner item must start LookImageActivity with both picture URLs as
        // a string array-list extra.
        banner.performItemClick(null, banner.getSelectedItemPosition(), 0);
        Intent look = started(LookImageActivity.class);
        assertNotNull(look);
        assertEquals(2, look.getStringArrayListExtra("extra_imageUrlArray").size());
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final LookImageActivity viewer = startActivity(LookImageActivity.class, look);
        final ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewPager);
        // Waits until the pager's first page carries a bitmap under tag_bitmap, so the save below
        // has a picture to write.
        waitTimed("picture loaded", () -> pager.getChildCount() > 0 && pager.getChildAt(0).getTag(R.id.tag_bitmap) != null);

        // The dialog helper's right text is the save action. Afterwards the toast must confirm
        // success, and the gallery's first row must name the first key and point at a non-empty
        // file.
        viewer.getDialogHelper().rightText.performClick();

        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        try (Cursor saved = gallery.images()) {
            assertTrue(saved.moveToFirst());
            assertEquals("ohter_2_front.jpg", saved.getString(saved.getColumnIndex("_display_name")));
            assertTrue(new File(saved.getString(saved.getColumnIndex("_data"))).length() > 0);
        }
    }

    @Test
    public void aSwipeToTheLastGuidePageMovesThePointer() {
        WelcomeGuideActivity guide = startActivity(WelcomeGuideActivity.class);

        ((ViewPager) guide.findViewById(R.id.viewPager)).setCurrentItem(3);

        // setCurrentItem(3) selects the last of the guide's four pages. The dots are checked by
        // the resource id each drawable was created from: wel_icon_point on the first,
        // wel_icon_points on the last.
        ImageView first = (ImageView) guide.findViewById(R.id.img_point1);
        ImageView last = (ImageView) guide.findViewById(R.id.img_point4);
        assertEquals(R.drawable.wel_icon_point, shadowOf(first.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.wel_icon_points, shadowOf(last.getDrawable()).getCreatedFromResId());
    }
}
