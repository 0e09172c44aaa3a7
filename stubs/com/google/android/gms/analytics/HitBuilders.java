// Stand-in for Google Play services' analytics HitBuilders (the analytics service can't be had here).
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {
	public static class EventBuilder {
		private final Map<String, String> m_cFields = new LinkedHashMap<String, String>();
		
		public EventBuilder setCategory(String szCategory) {
			m_cFields.put("category", szCategory);
			return this;
		}
		
		public EventBuilder setAction(String szAction) {
			m_cFields.put("action", szAction);
			return this;
		}
		
		public EventBuilder setLabel(String szLabel) {
			m_cFields.put("label", szLabel);
			return this;
		}
		
		public EventBuilder setValue(long lValue) {
			m_cFields.put("value", Long.toString(lValue));
			return this;
		}
		
		/**
		 * Keys are plain names here, unlike the library's protocol keys such as &ec.
		 */
		public Map<String, String> build() {
			return new LinkedHashMap<String, String>(m_cFields);
		}
	}
}
