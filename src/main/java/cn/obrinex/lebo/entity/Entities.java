/*
 * An ArrayList of Entity objects kept in insertion order; addEntity appends at the end.
 */
package cn.obrinex.lebo.entity;

import java.util.ArrayList;

/**
 * 有序的实体列表(VideoInfo / EPGInfo)
 */
public class Entities extends ArrayList<Entity> {

	private static final long serialVersionUID = 1L;

	public void addEntity(Entity entity) {
		add(entity);
	}
}
