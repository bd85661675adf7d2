/*
 * Adapts MediaBrowser's item callback to the nested interface a. The first static a(...) wraps a
 * listener in a b and returns it as a plain Object. The three-argument a(...) casts the browser
 * and that object back to start a getItem request. Loaded items reach the listener as a Parcel, a
 * missing item as a null Parcel, and errors as the item id.
 */
package android.support.v4.media;

import android.media.browse.MediaBrowser;
import android.os.Parcel;
import android.support.annotation.NonNull;

class d {
    interface a {
        public void a(Parcel parcel);
        public void a(@NonNull String itemId);
    }

    public static Object a(a callback) {
        return new b<a>(callback);
    }
    static class b<T extends a> extends MediaBrowser.ItemCallback {
        protected final T a;

        public b(T callback) {
            a = callback;
        }

        @Override
        public void onError(@NonNull String itemId) {
            a.a(itemId);
        }

        @Override
        public void onItemLoaded(MediaBrowser.MediaItem item) {
            if (item == null) {
                a.a((Parcel) null);
                return;
            }
            // The loaded item is handed on as a parcel
            Parcel parcel = Parcel.obtain();
            item.writeToParcel(parcel, 0);
            a.a(parcel);
        }
    }

    /**
     * The casts need a MediaBrowser and an ItemCallback, such as the object returned by a(a);
     * other types throw ClassCastException.
     */
    public static void a(Object mediaBrowser, String mediaId, Object callback) {
        ((MediaBrowser) mediaBrowser).getItem(mediaId, (MediaBrowser.ItemCallback)callback);
    }

}
