// Stand-in for androidx.lifecycle.MutableLiveData: LiveData whose value anyone may post.
package androidx.lifecycle;

/**
 * setValue stays protected here, though the library's MutableLiveData makes it public.
 */
public class MutableLiveData<T> extends LiveData<T> {
    @Override
    public void postValue(T value) {
        super.postValue(value);
    }
}
