/*
 * Holds one ad platform's settings as a plain bean: an integer id plus rotation and network
 * parameter objects. Both objects start out created and empty, so their getters return null only
 * if a setter or a deserializer has stored null.
 */
package com.weltaria.api.config.bean;

/**
 * 广告平台配置
 */
public class Platform  {
	/**
	 * 平台ID
	 */
   private int id ;
   /**
    * 轮换数据参数
    */
   private RotateParams rotateParams=new RotateParams();
   /**
    * 网络的一些参数设置
    */
   private Netset netset=new Netset();
   
    
   public void setId(int id){ this.id = id ; }
          
   public int getId(){ return this.id; }
        
    
   public void setNetset(Netset netset){ this.netset = netset; }
          
   public Netset getNetset(){ return this.netset; }
        
    
   public void setRotateParams(RotateParams rotateParams){ this.rotateParams = rotateParams; }
          
   public RotateParams getRotateParams(){ return this.rotateParams; }
        
	
}
