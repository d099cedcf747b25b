/*
 * Maps an IM error code to a short toast built from a string resource, so the user sees a readable
 * reason instead of a number; the caller passes the code and a Context that is used both to load
 * the string and to show the toast.
 */
package com.bellatro.client.android.jmessage.chat.api;

import android.content.Context;
import android.widget.Toast;

import com.teldefen.R;

/**
 * 常见错误显示用户友好的错误提示
 */
public class ImErrorToaster {

    /**
     * Shows at most one toast per call: a code of 0 shows nothing, each listed code uses its
     * resource, and anything else falls to the generic text at the end. Several codes share a
     * message through stacked case labels, so changing one shared string changes it for all of
     * them.
     */
    public static void showErrorToast(Context context, int errorCode) {
        switch (errorCode) {
            // Zero counts as no error, so callers can pass a result code through without checking
            // it first.
            case 0:
                break;
            // The 800xxx to 810xxx codes below each use the jmessage_server resource whose suffix
            // is that number, except where labels are stacked.
            case 800002:
                Toast.makeText(context, context.getString(R.string.jmessage_server_800002), Toast.LENGTH_SHORT).show();
                break;
            case 800003:
                Toast.makeText(context, context.getString(R.string.jmessage_server_800003), Toast.LENGTH_SHORT).show();
                break;
            case 800004:
                Toast.makeText(context, context.getString(R.string.jmessage_server_800004), Toast.LENGTH_SHORT).show();
                break;
            case 800005:
                Toast.makeText(context, context.getString(R.string.jmessage_server_800005), Toast.LENGTH_SHORT).show();
                break;
            case 800006:
                Toast.makeText(context, context.getString(R.string.jmessage_server_800006), Toast.LENGTH_SHORT).show();
                break;
            // 800009 has no resource of its own and reuses the 871104 SDK message.
            case 800009:
            case 871104:
                Toast.makeText(context, context.getString(R.string.jmessage_sdk_87x_871104), Toast.LENGTH_SHORT).show();
                break;
            case 800012:
                Toast.makeText(context, context.getString(R.string.jmessage_server_800012), Toast.LENGTH_SHORT).show();
                break;
            case 800013:
                Toast.makeText(context, context.getString(R.string.jmessage_server_800013), Toast.LENGTH_SHORT).show();
                break;
            // 801001 and 802001 share the 802001 message.
            case 801001:
            case 802001:
                Toast.makeText(context, context.getString(R.string.jmessage_server_802001), Toast.LENGTH_SHORT).show();
                break;
            // An 898xxx code is grouped here with two server codes, and all three show the 801003
            // message.
            case 801003:
            case 802002:
            case 898002:
                Toast.makeText(context, context.getString(R.string.jmessage_server_801003), Toast.LENGTH_SHORT).show();
                break;
            // 899004 shares the 801004 message.
            case 801004:
            case 899004:
                Toast.makeText(context, context.getString(R.string.jmessage_server_801004), Toast.LENGTH_SHORT).show();
                break;
            case 803001:
                Toast.makeText(context, context.getString(R.string.jmessage_server_803001), Toast.LENGTH_SHORT).show();
                break;
            case 803002:
                Toast.makeText(context, context.getString(R.string.jmessage_server_803002), Toast.LENGTH_SHORT).show();
                break;
            case 803004:
                Toast.makeText(context, context.getString(R.string.jmessage_server_803004), Toast.LENGTH_SHORT).show();
                break;
            case 803005:
                Toast.makeText(context, context.getString(R.string.jmessage_server_803005), Toast.LENGTH_SHORT).show();
                break;
            case 808004:
                Toast.makeText(context, context.getString(R.string.jmessage_server_808004), Toast.LENGTH_SHORT).show();
                break;
            case 810003:
                Toast.makeText(context, context.getString(R.string.jmessage_server_810003), Toast.LENGTH_SHORT).show();
                break;
            case 810005:
                Toast.makeText(context, context.getString(R.string.jmessage_server_810005), Toast.LENGTH_SHORT).show();
                break;
            // 871102 and 871201 share one message; the remaining 871xxx codes each have a resource
            // named after their own number under the jmessage_sdk_87x prefix.
            case 871102:
            case 871201:
                Toast.makeText(context, context.getString(R.string.jmessage_sdk_87x_871201), Toast.LENGTH_SHORT).show();
                break;
            case 871303:
                Toast.makeText(context, context.getString(R.string.jmessage_sdk_87x_871303), Toast.LENGTH_SHORT).show();
                break;
            case 871304:
                Toast.makeText(context, context.getString(R.string.jmessage_sdk_87x_871304), Toast.LENGTH_SHORT).show();
                break;
            case 871305:
                Toast.makeText(context, context.getString(R.string.jmessage_sdk_87x_871305), Toast.LENGTH_SHORT).show();
                break;
            case 871309:
                Toast.makeText(context, context.getString(R.string.jmessage_sdk_87x_871309), Toast.LENGTH_SHORT).show();
                break;
            case 871310:
                Toast.makeText(context, context.getString(R.string.jmessage_sdk_87x_871310), Toast.LENGTH_SHORT).show();
                break;
            case 871403:
                Toast.makeText(context, context.getString(R.string.jmessage_sdk_87x_871403), Toast.LENGTH_SHORT).show();
                break;
            case 871404:
                Toast.makeText(context, context.getString(R.string.jmessage_sdk_87x_871404), Toast.LENGTH_SHORT).show();
                break;
            // 898001 and 899006 show the same 899001 text as the 899001 case below, so the three
            // codes give identical toasts.
            case 898001:
            case 899006:
                Toast.makeText(context, context.getString(R.string.jmessage_sdk_http_899001), Toast.LENGTH_SHORT).show();
                break;
            // From here on, the jmessage_sdk_http resources are used, each named after its own
            // code.
            case 898005:
                Toast.makeText(context, context.getString(R.string.jmessage_sdk_http_898005), Toast.LENGTH_SHORT).show();
                break;
            case 898006:
                Toast.makeText(context, context.getString(R.string.jmessage_sdk_http_898006), Toast.LENGTH_SHORT).show();
                break;
            case 898008:
                Toast.makeText(context, context.getString(R.string.jmessage_sdk_http_898008), Toast.LENGTH_SHORT).show();
                break;
            case 898009:
                Toast.makeText(context, context.getString(R.string.jmessage_sdk_http_898009), Toast.LENGTH_SHORT).show();
                break;
            case 898010:
                Toast.makeText(context, context.getString(R.string.jmessage_sdk_http_898010), Toast.LENGTH_SHORT).show();
                break;
            case 898030:
                Toast.makeText(context, context.getString(R.string.jmessage_sdk_http_898030), Toast.LENGTH_SHORT).show();
                break;
            case 899001:
                Toast.makeText(context, context.getString(R.string.jmessage_sdk_http_899001), Toast.LENGTH_SHORT).show();
                break;
            // Any unlisted code, including negative values, gets this fixed text, which says the
            // message failed to send; it is written inline rather than loaded from resources, so
            // it does not follow the app's locale.
            default:
                Toast.makeText(context, "消息发送失败", Toast.LENGTH_SHORT).show();
                break;
        }

    }
}
