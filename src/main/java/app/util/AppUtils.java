/*
 * Static helpers called from many screens: resources, snack bars and orientation, CSV and
 * file-name text, photo layout for Glide requests, and null-safe compares. getString finds its
 * Context through contextOf, which accepts several kinds of screen object. lockOrientation and
 * showSnackbar have mask variants in which a set bit makes an argument fall back to its default.
 * linkCategories hands its work to the data layer.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import android.widget.ImageView;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;

import app.ar.geometry.Point3;
import app.datalayer.DataLayer;
import app.ui.util.ViewUtils;
import com.talrerel.osmose.android.maga.R;

import java.io.File;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import java.util.Map;

import com.talrerel.osmose.core.model.objects.server.Category;
import com.talrerel.osmose.core.model.objects.server.ServerCapture;

/**
 * The app's own static helpers (strings of resources, file names and paths, null-safe compares),
 * used across the app.
 */
public final class AppUtils
{
    /**
     * Private, so the class is never instantiated and holds only static members.
     */
    private AppUtils()
    {
    }

    /** The context that the given screen object (context, view, fragment) works in. */
    static Context contextOf(Object target)
    {
        // Checked in this order; a Fragment must be attached, since requireContext throws
        // otherwise.
        if (target instanceof Context)
        {
            return (Context) target;
        }
        if (target instanceof View)
        {
            return ((View) target).getContext();
        }
        if (target instanceof Fragment)
        {
            return ((Fragment) target).requireContext();
        }
        if (target instanceof app.ui.widgets.BaseScreen)
        {
            return ((app.ui.widgets.BaseScreen) target).getContext();
        }
        if (target instanceof app.catalog.controller.BaseControllerImpl)
        {
            return ((app.catalog.controller.BaseControllerImpl) target).getActivity();
        }
        // Any other object, null included, has no context and is refused.
        throw new IllegalArgumentException("No context for " + target);
    }

    /**
     * Locks the screen to the orientation the app is laid out for (landscape where
     * {@code is_landscape} is set, portrait otherwise), before the screen's content is made. A
     * floating screen keeps the orientation of the screen below it.
     */
    public static void lockOrientation(Activity activity, boolean floating)
    {
        // A floating screen returns without touching the requested orientation.
        if (floating)
        {
            return;
        }
        // The sensor variants allow both landscape, or both portrait, directions and turn with the
        // device.
        activity.setRequestedOrientation(activity.getResources().getBoolean(R.bool.is_landscape)
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /** As {@link #lockOrientation(Activity, boolean)}; bit 2 of the mask takes the default, a full screen. */
    public static void lockOrientation(Activity activity, boolean floating, int defaults)
    {
        // Bit 2 forces the full-screen default: floating true with defaults 2 still locks, while
        // defaults 0 keeps floating as given.
        lockOrientation(activity, (defaults & 2) == 0 && floating);
    }

    /**
     * Shows the message in the screen's snack bar. The mask takes the defaults: 2 a long
     * duration, 4 no action text, 8 no action, 16 a plain (not error) message.
     */
    public static void showSnackbar(Activity activity, String text, int duration, String actionText,
            Function0<Unit> action, boolean isError, int defaults, Object unused)
    {
        // Each bit replaces one argument by its default; defaults 6 (bits 2 and 4) shows a long
        // message without a button, since displaySnackbar needs both text and action. The last
        // parameter is not read.
        ViewUtils.INSTANCE.displaySnackbar(activity, R.id.snack_container, text,
                (defaults & 2) != 0 ? Snackbar.LENGTH_LONG : duration,
                (defaults & 4) != 0 ? null : actionText,
                (defaults & 8) != 0 ? null : action,
                (defaults & 16) == 0 && isError);
    }

    /** The string resource, formatted with the arguments when there are any. */
    public static String getString(Object target, int stringId, Object... formatArgs)
    {
        Context context = contextOf(target);
        // Without arguments the plain getString is used, so the text comes back as stored, with no
        // format pass over any % it holds.
        if (formatArgs == null || formatArgs.length == 0)
        {
            return context.getString(stringId);
        }
        return context.getString(stringId, formatArgs);
    }

    /** The text with its first letter in upper case. */
    public static String capitalize(String text)
    {
        return CommonUtils.capitalize(text);
    }

    /** One CSV line of the fields, ended by a line break; fields holding a comma, quote or line break are quoted. */
    public static String toCsvLine(List<String> fields)
    {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < fields.size(); i++)
        {
            if (i > 0)
            {
                line.append(',');
            }
            // A null field is written as an empty one.
            String field = fields.get(i) == null ? "" : fields.get(i);
            if (field.indexOf(',') >= 0 || field.indexOf('"') >= 0 || field.indexOf('\n') >= 0 || field.indexOf('\r') >= 0)
            {
                // Quotes inside are doubled: the field He said "hi" becomes "He said ""hi""". An
                // empty list still gives a single line break.
                line.append('"').append(field.replace("\"", "\"\"")).append('"');
            }
            else
            {
                line.append(field);
            }
        }
        return line.append('\n').toString();
    }

    /**
     * The request of a photo for the view, the view set to lay the photo out the way the style
     * says (fit inside or fill and crop), so placeholders sit like the photo.
     */
    public static <T> RequestBuilder<T> applyPhotoStyle(RequestBuilder<T> request, ImageView view, PhotoStyle style)
    {
        // Only FIT_CENTER fits the photo; every other style crops. The request comes back as
        // given; only the view changes.
        view.setScaleType(style == PhotoStyle.FIT_CENTER ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        return request;
    }

    /**
     * As {@link #applyPhotoStyle(RequestBuilder, ImageView, PhotoStyle)}; unless the view stays clear, the
     * colour resource fills the view behind the photo.
     */
    public static <T> RequestBuilder<T> applyPhotoStyle(RequestBuilder<T> request, ImageView view, PhotoStyle style, boolean clear, int backgroundColor)
    {
        if (!clear)
        {
            // backgroundColor is a colour resource id, resolved with the view's context.
            view.setBackgroundColor(app.ui.util.ResourceUtils.getColor(view.getContext(), backgroundColor));
        }
        return applyPhotoStyle(request, view, style);
    }

    /** The image loading options that lay a photo out in its view the way the style says. */
    public static RequestOptions requestOptionsOf(PhotoStyle style)
    {
        switch (style)
        {
            case FIT_CENTER:
                return new RequestOptions().fitCenter();
            case CENTER_CROP:
                return new RequestOptions().centerCrop();
            default:
                return new RequestOptions();
        }
    }

    /** Null-safe natural order: null comes first. */
    public static <T extends Comparable<? super T>> int compareNullsFirst(@Nullable T first, @Nullable T second)
    {
        // The same reference, two nulls included, gives 0 without calling compareTo.
        if (first == second)
        {
            return 0;
        }
        if (first == null)
        {
            return -1;
        }
        if (second == null)
        {
            return 1;
        }
        // Both are non-null here, so their own order decides; compareNullsFirst(null, x) is -1 for
        // any non-null x.
        return first.compareTo(second);
    }

    /**
     * Whether the four corners of a sheet (in order around it) leave it unclear which side is the long one:
     * the mean lengths of the two pairs of opposite sides differ by less than the tolerance, taken relative
     * to the longer one.
     */
    public static boolean isLongSideAmbiguous(Point3[] corners, double tolerance)
    {
        // Needs at least four corners. Sides 0-1 and 2-3 face each other, as do 1-2 and 3-0, so
        // each mean is one dimension of the sheet.
        float first = (corners[0].distanceTo(corners[1]) + corners[2].distanceTo(corners[3])) / 2f;
        float second = (corners[1].distanceTo(corners[2]) + corners[3].distanceTo(corners[0])) / 2f;
        float longer = Math.max(first, second);
        // A sheet whose sides all measure 0 counts as ambiguous, and the division below is
        // avoided.
        if (longer <= 0)
        {
            return true;
        }
        // Means of 10 and 9 give 1 / 10 = 0.1, ambiguous for a tolerance of 0.15 but not for 0.05.
        return Math.abs(first - second) / longer < tolerance;
    }

    /** The URI of a local file path, as image loaders and viewers take it. */
    public static String fileUri(String filePath)
    {
        return Uri.fromFile(new File(filePath)).toString();
    }

    /** The extension of a file name or path (without the dot), empty when it has none. */
    public static String extensionOf(String filePath)
    {
        int dot = extensionDotIndex(filePath);
        return dot < 0 ? "" : filePath.substring(dot + 1);
    }

    /** The position of the dot opening the extension of the last path part, -1 when there is none. */
    public static int extensionDotIndex(String filePath)
    {
        int dot = filePath.lastIndexOf('.');
        int separator = Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf('\\'));
        // The dot counts only after the last slash or backslash: "dir.v2/file" has none,
        // "a/b.tar.gz" gives "gz", ".profile" gives "profile" and "name." an empty extension.
        return dot > separator ? dot : -1;
    }

    /** Whether an address holds anything to open. */
    public static boolean isNonBlankUrl(String url)
    {
        // A null or whitespace-only address holds nothing.
        return url != null && !url.trim().isEmpty();
    }

    /** The file name at the end of an address, without its query or fragment. */
    public static String fileNameOfUrl(String url)
    {
        String path = url;
        int end = path.length();
        int query = path.indexOf('?');
        if (query >= 0)
        {
            end = query;
        }
        int fragment = path.indexOf('#');
        // A '#' after the '?' is already cut off with the query; one before it ends the path
        // first, so "a/b#c?d" gives "b".
        if (fragment >= 0 && fragment < end)
        {
            end = fragment;
        }
        path = path.substring(0, end);
        // Keeps what follows the last '/'; with no '/' the whole path is kept, and a path ending
        // in '/' gives an empty name.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The name made safe as a file name: characters that file systems refuse become '_'. */
    public static String safeFileName(String name)
    {
        // Each backslash, slash, colon, star, question mark, double quote, angle bracket, pipe or
        // control character becomes one '_': "a/b:c" gives "a_b_c".
        return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
    }

    /** Links a server capture to the categories it was read under. */
    public static void linkCategories(ServerCapture capture, Map<Long, Category> categoriesById)
    {
        // The linking itself is done by the captures store of the DataLayer instance.
        DataLayer.getInstance().captures().linkCategories(capture, categoriesById);
    }
}
