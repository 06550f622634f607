/*
 * Carries what the product screens need for one variant: the ids, stock, current and previous
 * price, display texts, and the raw JSON of all variations, colors and sizes so that another
 * variant can be chosen later. Only desc can change after construction.
 */
package com.zalvora.opengrocery.DataModels;

/**
 * One product variant as the screens show it. desc holds the description, or, on the cart
 * screen, the chosen unit count; sale_text holds the product's wishlist flag ("yes" or "no").
 */
public class ProductModel {

    /**
     * Prices are whole-number amounts. oldprice is the backend's old_price, the price shown as the
     * earlier one.
     */
    private int pid, vid, stock_units, price, oldprice;
    /**
     * variation, color_var and size_var hold unparsed JSON text, and image is a full URL. qty_txt
     * is the weight and the unit joined by a space, for example "500 g".
     */
    private String name, size, color, image, qty_txt, desc, sale_text, product_type, variation, color_var, size_var;

    public ProductModel(int pid, int vid, int stock_units, int price, int oldprice, String name, String size, String color,
                        String image, String qty_txt, String desc, String sale_text, String product_type,
                        String variation, String color_var, String size_var) {
        this.pid = pid;
        this.vid = vid;
        this.stock_units = stock_units;
        this.price = price;
        this.oldprice = oldprice;
        this.name = name;
        this.size = size;
        this.color = color;
        this.image = image;
        this.qty_txt = qty_txt;
        this.desc = desc;
        this.sale_text = sale_text;
        this.product_type = product_type;
        this.variation = variation;
        this.color_var = color_var;
        this.size_var = size_var;
    }

    public int getPid() { return pid; }
    public int getVid() { return vid; }
    public int getStock_units() { return stock_units; }
    public int getPrice() { return price; }
    public int getOldprice() { return oldprice; }
    public String getName() { return name; }
    public String getSize() { return size; }
    public String getColor() { return color; }
    public String getImage() { return image; }
    public String getQty_txt() { return qty_txt; }
    public String getDesc() { return desc; }
    /**
     * This is the only setter. The cart screen uses it to replace the text with a unit count.
     */
    public void setDesc(String desc) { this.desc = desc; }
    public String getSale_text() { return sale_text; }
    public String getVariation() { return variation; }
    public String getColor_var() { return color_var; }
    public String getSize_var() { return size_var; }
}
