/*
 * Delivers a loaded product list, untyped, or the exception that stopped the loading.
 */
package callbacks;

import java.util.List;

public interface ProductsCallback {

    void onSuccess(List products);

    void onError(Exception e);

}
