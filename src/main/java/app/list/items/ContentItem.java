package app.list.items;

import app.util.CommonUtils;

/**
 * Item keyed by its content value.
 * Equal to any list item of type OTHER with equal content.
 */
public abstract class ContentItem<RAW extends Comparable<RAW>, VH extends eu.davidea.viewholders.FlexibleViewHolder> extends eu.davidea.flexibleadapter.items.AbstractHeaderItem<VH> implements ListItem<RAW, VH>{

  public final RAW value;

  public ContentItem(final RAW value){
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
      // Objects that are not ListItems are never equal; exceptions from type() or content() also
      // give false.
      if(obj instanceof ListItem){
        ListItem<RAW, VH> item = (ListItem<RAW, VH>)obj;
        if(!CommonUtils.equalsNullSafe((Object)ItemType.OTHER, (Object)item.type())){
          return false;
        }
        if(!CommonUtils.equalsNullSafe((Object)value, (Object)item.content())){
          return false;
        }
        return true;
      }
    }catch(Exception e){ return false; }
    return false;
  }

  @Override
  public int hashCode(){
    // hash code uses the content value
    return value.hashCode();
  }

  @Override
  public ItemType type(){ return ItemType.OTHER; }
}
