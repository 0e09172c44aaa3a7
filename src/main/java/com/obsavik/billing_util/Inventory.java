package com.obsavik.billing_util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Owned purchases (only those whose signature verified) and product details, by sku.
 */
public class Inventory {
	Map<String, Purchase> m_cPurchases = new HashMap<String, Purchase>();
	Map<String, SkuDetails> m_cSkuDetails = new HashMap<String, SkuDetails>();

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(m_cPurchases.values());
	}

	public SkuDetails getSkuDetails(String szSku) {
		return m_cSkuDetails.get(szSku);
	}
}
