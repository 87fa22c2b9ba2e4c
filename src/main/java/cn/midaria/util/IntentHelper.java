/*
 * Static helpers that build and fire Intents so screens do not repeat the same setup. Generic
 * starters copy an optional Bundle into the extras, set the target class and launch, some followed
 * by a slide or push-up animation. Result-based starters accept an Activity or either Fragment
 * type and route the result back to that object's onActivityResult. Named openers jump to fixed
 * screens with task flags chosen per destination, and two of them use startActivities to put
 * MainActivity under the target. Picture picking always uses request code 100.
 */
package cn.midaria.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import cn.midaria.R;
import cn.midaria.activity.CheckRealNameActivity;
import cn.midaria.activity.MainActivity;
import cn.midaria.activity.MeActivity;
import cn.midaria.activity.PaySuccActivity;
import cn.midaria.activity.PickPicActivity;
import cn.midaria.activity.SignInActivity;
import cn.midaria.activity.WalletActivity;
import cn.midaria.activity.WebActivity;
import cn.midaria.api.ApiUrls;

public class IntentHelper {

    public static boolean isActivity(Object target) {
        return target instanceof Activity;
    }

    public static boolean isSupportFragment(Object target) {
        return target instanceof Fragment;
    }

    public static boolean isFragment(Object target) {
        return target instanceof android.app.Fragment;
    }

    //startActivityForResult func
    public static void startActivityForResult(Object target, Class<?> clazz, int requestCode, Bundle
            bundle) {
        // Extras are copied before the type dispatch, so a null bundle just means no extras. A
        // target that is not an Activity, a framework Fragment or a support Fragment falls through
        // every branch, and nothing is started and no error is raised.
        Intent intent = new Intent();
        if (bundle != null)
            intent.putExtras(bundle);
        if (isActivity(target)) {
            Activity activity = (Activity) target;
            intent.setClass(activity, clazz);
            activity.startActivityForResult(intent, requestCode);
        } else if (isFragment(target)) {
            android.app.Fragment fragment = (android.app.Fragment) target;
            // On a framework Fragment below API 11 nothing is launched. The fragment must be
            // attached, because getActivity() supplies the Context for setClass.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                intent.setClass(fragment.getActivity(), clazz);
                fragment.startActivityForResult(intent, requestCode);
            }
        } else if (isSupportFragment(target)) {
            Fragment fragment = (Fragment) target;
            intent.setClass(fragment.getActivity(), clazz);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    //normal activity transformation
    public static void startActivity(Activity from, Class<?> to, Bundle bundle) {
        Intent intent = new Intent();
        if (bundle != null)
            intent.putExtras(bundle);
        intent.setClass(from, to);
        // CLEAR_TOP with SINGLE_TOP reuses an instance of the target already in the task: the
        // activities above it are finished and it gets onNewIntent with this intent instead of
        // being recreated. With no such instance, a new one starts as usual.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        from.startActivity(intent);
    }

    public static void startActivitySlideLeft(Activity from, Class<?> to, Bundle bundle) {
        startActivity(from, to, bundle);
        // overridePendingTransition must come right after startActivity, because it only changes
        // the transition of the launch just requested.
        from.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    public static void startActivityPushUp(Activity from, Class<?> to, Bundle bundle) {
        startActivity(from, to, bundle);
        from.overridePendingTransition(R.anim.push_up_in, R.anim.noaction);
    }

    public static void startActivityForResultSlideLeft(Activity from, Class<?> to, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        if (bundle != null)
            intent.putExtras(bundle);
        intent.setClass(from, to);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // This uses the same flag pair as startActivity, but the result returns to
        // from.onActivityResult under requestCode. The animation follows the launch for the same
        // reason as in startActivitySlideLeft.
        from.startActivityForResult(intent, requestCode);
        from.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    //bundle data transformation for result
    public static void setResultWithData(Activity to, int resultCode, Bundle bundle) {
        Intent intent = new Intent();
        if (bundle != null)
            intent.putExtras(bundle);
        // An Intent is passed even when the bundle is null, so the receiver's onActivityResult
        // gets a non-null data Intent that has no extras.
        to.setResult(resultCode, intent);
    }

    //system dial and settings
    public static void dialPhone(Context context, String phoneNumber) {
        // ACTION_DIAL only opens the dialer with the number filled in. The user still has to press
        // call, so no call permission is involved.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        context.startActivity(intent);
    }

    //open activities or other
    public static void openSignIn(Context context) {
        Intent intent = new Intent(context, SignInActivity.class);
        // NEW_TASK plus CLEAR_TASK wipes the existing task, so the target becomes its only
        // activity. NEW_TASK also lets a non-Activity Context, such as the application, start it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void openMain(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void openCheckRealName(Context context) {
        Intent intent = new Intent(context, CheckRealNameActivity.class);
        context.startActivity(intent);
    }

    public static void openMainAndCheckRealName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {//API 11+
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            Intent checkRealNameIntent = new Intent(context, CheckRealNameActivity.class);
            checkRealNameIntent.putExtra("key_from", "value_from_sign_up");
            // startActivities puts MainActivity at the bottom, with its flags clearing the old
            // task, and CheckRealNameActivity on top. The user sees the check screen first, and
            // Back returns to MainActivity. The key_from extra carries value_from_sign_up for the
            // check screen to read.
            context.startActivities(new Intent[]{mainIntent, checkRealNameIntent});
        } else {
            //partial functionality
            openMain(context);
        }
    }

    public static void openWallet(Context context) {
        Intent intent = new Intent(context, WalletActivity.class);
        // CLEAR_TOP without SINGLE_TOP: with the standard launch mode, an existing WalletActivity
        // and everything above it are finished, and a fresh instance is created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void openMe(Context context) {
        Intent intent = new Intent(context, MeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void openSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        context.startActivity(intent);
    }

    public static void openWebMall(Context context) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("title", "示例商店");
        intent.putExtra("url", ApiUrls.mallGoodsUrl);
        context.startActivity(intent);
    }

    public static void openPaySuccess(Context context, Bundle bundle) {
        Intent to = new Intent(context, PaySuccActivity.class);
        // The bundle is nested as one extra under data rather than merged, so PaySuccActivity
        // reads it with getBundleExtra("data").
        to.putExtra("data", bundle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // From API 11, a plain MainActivity is stacked under the success screen so that Back
            // lands on it. Older versions open only the success screen.
            context.startActivities(new Intent[]{new Intent(context,
                    MainActivity.class), to});
        } else {
            context.startActivity(to);
        }
    }


    public static void openPickPic(Object target, Bundle bundle) {
        // Request code 100 is fixed, so the caller's onActivityResult must check for 100. The
        // target follows the same Activity and Fragment rules as startActivityForResult.
        startActivityForResult(target, PickPicActivity.class, 100, bundle);
    }

    public static void pickPic(Object target, boolean crop, boolean compress) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("crop", crop);
        bundle.putBoolean("compress", compress);
        openPickPic(target, bundle);
    }

    public static void pickPicWithWay(Object target, boolean crop, boolean compress) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("crop", crop);
        bundle.putBoolean("compress", compress);
        bundle.putInt("key_pick_way", 1);
        openPickPic(target, bundle);
    }
}
