package com.am.ammob.ads;

import java.util.TreeMap;

/**
 * The layers of the standard banners, by layer id.
 */
public class LayerPool {

	private TreeMap<Integer, Layer> layers = new TreeMap<Integer, Layer>();

	public void clear() {
		layers.clear();
	}

	/**
	 * The pool's layer with this id, made on first use.
	 */
	public Layer getCorrespondingLayer(int layerId) {
		Layer layer = layers.get(layerId);
		if (layer == null) {
			layer = new Layer(layerId);
			layers.put(layerId, layer);
		}
		return layer;
	}
}
