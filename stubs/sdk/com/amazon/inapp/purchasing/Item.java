// Stand-in for Amazon IAP v1's Item (not served by the registries here).
package com.amazon.inapp.purchasing;

public final class Item {
	private final String sku;
	private final String price;
	private final String title;
	private final String description;

	Item(String sku, String price, String title, String description) {
		this.sku = sku;
		this.price = price;
		this.title = title;
		this.description = description;
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
