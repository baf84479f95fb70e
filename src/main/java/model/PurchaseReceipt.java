/*
 * Carries the four identifiers of one subscription purchase as plain properties; each stays null
 * until its setter is called.
 */
package model;

/**
 * The subscription receipt that is mirrored to the account's receipt node.
 */
public class PurchaseReceipt {

    /**
     * Order, package, product and token are independent: setting one never touches the others.
     */
    private String orderId;
    private String packageName;
    private String productId;
    private String purchaseToken;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

}
