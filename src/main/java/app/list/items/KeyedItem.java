package app.list.items;

import app.util.CommonUtils;

/**
 * Item keyed by its content value.
 * Items of this class with equal content are equal.
 */
public abstract class KeyedItem<RAW extends Comparable<RAW>, VH extends eu.davidea.viewholders.ExpandableViewHolder, S extends GenericListItem> extends eu.davidea.flexibleadapter.items.AbstractExpandableItem<VH, S> implements ListItem<RAW, VH>{

  public final RAW value;

  public KeyedItem(final RAW value){
    this.value = value;
  }

  @Override
  public int compareTo(ListItem<RAW, VH> item){
    if(item.type() != ItemType.OTHER){
      // spacer items define their own position relative to content items
      return -Integer.signum(item.compareTo(this));
    }
    return value.compareTo(item.content());
  }

  @Override
  public final RAW content(){
    return value;
  }

  @Override
  public boolean equals(Object obj){
    if( obj == null ){
      return false;
    }
    try{
      KeyedItem item = (KeyedItem<RAW, VH, S>)obj;
      if(!CommonUtils.equalsNullSafe((Object)value, (Object)item.value)){
        return false;
      }
    }catch(Exception e){ return false; }
    return true;
  }

  @Override
  public int hashCode(){
    // hash code uses the content value
    return value.hashCode();
  }

  @Override
  public ItemType type(){ return ItemType.OTHER; }
}
