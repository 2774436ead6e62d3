package com.am.ammob.ads;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Represents the layer of {@link BaseBanner}'s. A layer consists of multiply
 * levels.
 * 
 * 
 */
public class Layer implements Serializable {

	private boolean active;
	private int layerId;
	private int statProb;
	/**
	 * A TreeMap keeps level ids in ascending order. The next, previous, first and last lookups
	 * below depend on that order.
	 */
	private TreeMap<Integer, List<BaseBanner>> levels;

	/**
	 * Constructor takes layerId parameter to id layer number.
	 * 
	 * @param layerId
	 *            Integer
	 */
	public Layer(int layerId) {
		active = true;
		this.layerId = layerId;

		levels = new TreeMap<Integer, List<BaseBanner>>();
	}

	/**
	 * Constructor according to given layer
	 * 
	 * @param layer
	 */
	public Layer(Layer layer) {
		active = layer.isActive();
		layerId = layer.getLayerId();
		statProb = layer.getStatProb();
		// Only the map is new. The banner lists inside are the same objects, so adding to an
		// existing level in either layer shows in both.
		levels = new TreeMap<Integer, List<BaseBanner>>(layer.getLevels());
	}

	public void copyToLayer(Layer layer) {
		if (layer != null) {
			layer.setActive(active);
			layer.setLayerId(layerId);
			layer.setStatProb(statProb);

			// The target gets a new map that shares this layer's banner lists.
			layer.setLevels(new TreeMap<Integer, List<BaseBanner>>(levels));
		}
	}

	/**
	 * Returns layer Id
	 * 
	 * @return
	 */
	public int getLayerId() {
		return layerId;
	}

	/**
	 * Setting layer layer Id
	 * 
	 * @param layerId
	 */
	public void setLayerId(int layerId) {
		this.layerId = layerId;
	}

	/**
	 * Return levels of current layer
	 * 
	 * @return
	 */
	public TreeMap<Integer, List<BaseBanner>> getLevels() {
		return levels;
	}

	/**
	 * Setting levels
	 * 
	 * @param levels
	 */
	public void setLevels(TreeMap<Integer, List<BaseBanner>> levels) {
		this.levels = levels;
	}

	/**
	 * Return is layer active
	 * 
	 * @return
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * Setting layer activity mode
	 * 
	 * @param active
	 *            boolean
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Return statProb parameter
	 * 
	 * @return
	 */
	public int getStatProb() {
		return statProb;
	}

	/**
	 * Setting statProb parameter
	 * 
	 * @param statProb
	 *            Integer
	 */
	public void setStatProb(int statProb) {
		this.statProb = statProb;
	}

	/**
	 * Adding current banner to corresponding level
	 * 
	 * @param banner
	 */
	public void addBanner(BaseBanner banner) {
		int levelId = banner.getLevelId();
		// A level's list is created the first time a banner with that level id arrives.
		List<BaseBanner> banners = levels.get(levelId);
		if (banners == null) {
			banners = new ArrayList<BaseBanner>();
		}
		banners.add(banner);
		levels.put(levelId, banners);
	}

	/**
	 * Return more probable banner of next level, according to given level
	 * 
	 * @param
	 * @return
	 */
	public BaseBanner getNextLevelBanner(int currentLevel) {
		Integer levelId = getNextLevelId(currentLevel);
		return getMostProbabilityBanner(levelId);
	}

	/**
	 * Return more probable banner of previous level, according to given level
	 * 
	 * @return
	 */
	public BaseBanner getPrevLevelBanner(int currentLevel) {
		Integer levelId = getPrevLevelId(currentLevel);
		return getMostProbabilityBanner(levelId);
	}

	/**
	 * Returning most probable banner from first level of layer
	 * 
	 * @return
	 */
	public BaseBanner getFirstLevelBanner() {
		Integer levelId = getFirstLevelId();
		return getMostProbabilityBanner(levelId);
	}

	/**
	 * Returning most probable banner from last level of layer
	 * 
	 * @return
	 */

	public BaseBanner getLastLevelBanner() {
		Integer levelId = getLastLevelId();
		return getMostProbabilityBanner(levelId);
	}

	/**
	 * Returning most probable banner from given level
	 * 
	 * @return
	 */
	public BaseBanner getMostProbabilityBanner(Integer levelId) {
		// Weighted random pick. With weights 1 and 3 the sum is 4 and rand falls in [0, 4). Below
		// 1 picks the first banner (25%), otherwise the second (75%). Returns null for a null id,
		// an unknown level, or an all-zero-weight level, because rand 0 is never below weight 0.
		BaseBanner banner = null;
		if (levelId != null) {
			List<BaseBanner> banners = levels.get(levelId);
			if (banners != null) {
				double weightSum = 0;
				Iterator<BaseBanner> iterator = banners.iterator();
				while (iterator.hasNext()) {
					BaseBanner b = iterator.next();
					weightSum += b.getWeight();
				}
				double rand = Math.random() * weightSum;
				iterator = banners.iterator();
				while (iterator.hasNext()) {
					BaseBanner b = iterator.next();
					if (rand < b.getWeight()) {
						banner = b;
						break;
					} else
						rand -= b.getWeight();
				}
			}
		}
		return banner;
	}

	/**
	 * Return id of next level, according to current level
	 * 
	 * @param
	 * @return
	 */
	public Integer getNextLevelId(int levelId) {
		// Returns the smallest id strictly greater than the given one, which need not be a level
		// itself. With levels 1, 3, 5, an input of 4 gives 5. Returns null when there is no higher
		// level.
		Integer result = null;
		for (Map.Entry<Integer, List<BaseBanner>> entry : levels.entrySet()) {
			Integer key = entry.getKey();
			if (key.intValue() > levelId) {
				result = key;
				break;
			}
		}
		return result;
	}

	/**
	 * Return id of previous level
	 * 
	 * @param
	 * @return
	 */
	public Integer getPrevLevelId(int levelId) {
		// The given id must be an existing level. With levels 1, 3, 5, an input of 5 gives 3,
		// while 4 or 1 give null.
		Integer result = null;
		Integer prev = null;
		for (Map.Entry<Integer, List<BaseBanner>> entry : levels.entrySet()) {
			Integer key = entry.getKey();
			if (key.equals(levelId)) {
				result = prev;
				break;
			} else {
				prev = key;
			}

		}
		return result;
	}

	/**
	 * Returns first level id
	 * 
	 * @return
	 */
	public Integer getFirstLevelId() {
		// Null when the layer has no levels.
		Integer firstLevelId = null;
		Iterator<Map.Entry<Integer, List<BaseBanner>>> iterator = levels.entrySet().iterator();
		if (iterator.hasNext()) {
			Map.Entry<Integer, List<BaseBanner>> entry = iterator.next();
			firstLevelId = entry.getKey();
		}
		return firstLevelId;
	}

	/**
	 * Returns last level id
	 * 
	 * @return
	 */
	public Integer getLastLevelId() {
		// Walks every entry, so the last key seen is the highest id. Null when the layer has no
		// levels.
		Integer lastLevelId = null;
		Iterator<Map.Entry<Integer, List<BaseBanner>>> iterator = levels.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, List<BaseBanner>> entry = iterator.next();
			lastLevelId = entry.getKey();
		}
		return lastLevelId;
	}
}
