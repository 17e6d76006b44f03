/*
 * Empty abstract supertype that EPGInfo and VideoInfo share; it adds no state or behaviour.
 */
package cn.obrinex.lebo.entity;

public abstract class Entity {

}
