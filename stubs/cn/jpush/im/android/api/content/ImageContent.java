// Stand-in for the JMessage chat SDK: image content kept as the local file it was made from.
package cn.jpush.im.android.api.content;

import java.io.File;
import java.io.FileNotFoundException;

import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.Message;

public class ImageContent extends MessageContent {

    private final String localPath;

    public ImageContent(File image) throws FileNotFoundException {
        if (image == null || !image.isFile()) {
            throw new FileNotFoundException(image == null ? "null" : image.getPath());
        }
        this.localPath = image.getAbsolutePath();
    }

    public String getLocalPath() {
        return localPath;
    }

    /** No separate thumbnail is made: the image itself serves. */
    public String getLocalThumbnailPath() {
        return localPath;
    }

    /** Nothing to fetch: completes at once with the local file, or fails when it is gone. */
    public void downloadOriginImage(Message message, DownloadCompletionCallback callback) {
        completeWithLocalFile(callback);
    }

    public void downloadThumbnailImage(Message message, DownloadCompletionCallback callback) {
        completeWithLocalFile(callback);
    }

    private void completeWithLocalFile(DownloadCompletionCallback callback) {
        if (callback == null) {
            return;
        }
        File file = new File(localPath);
        if (file.isFile()) {
            callback.onComplete(0, "", file);
        } else {
            callback.onComplete(-1, "file not found: " + localPath, null);
        }
    }

    @Override
    public ContentType getContentType() {
        return ContentType.image;
    }
}
