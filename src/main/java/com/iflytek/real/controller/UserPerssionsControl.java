/*
 * Keeps the current user's permissions as one process-wide bit mask: normal 0x01, interact 0x02,
 * resource 0x04, thumbnail 0x08 and all 0x0F. PerssionBuilder composes a mask, setUserPerssion
 * stores it, and each has method tests one bit of it.
 */
package com.iflytek.real.controller;

public class UserPerssionsControl {

	private static final int USER_NORMAL_PERSSIONS = 0x01;
	
	private static final int USER_INTERACT_PERSSION = 0x01 << 1;
	private static final int USER_RESOURCE_PERSSION = 0x01 << 2;
	private static final int USER_THUMBNAIL_PERSSION = 0x01 << 3;
	private static final int USER_ALL_PERSSIONS = USER_INTERACT_PERSSION | USER_RESOURCE_PERSSION |
			USER_NORMAL_PERSSIONS | USER_THUMBNAIL_PERSSION;
	
	/**
	 * Starts with only the normal bit set, so every has check returns false until setUserPerssion
	 * runs.
	 */
	private static int user_perssion = USER_NORMAL_PERSSIONS;
	
	public static boolean hasInteractPerssion(){
		return (user_perssion & USER_INTERACT_PERSSION) != 0 ? true : false;
	}
	
	public static boolean hasThumbnailPerssion(){
		return (user_perssion & USER_THUMBNAIL_PERSSION) != 0 ? true : false;
	}
	
	public static  boolean hasResourcePerssion(){
		return (user_perssion & USER_RESOURCE_PERSSION) != 0 ? true: false; 
	}
	
	public static void setUserPerssion(int perssion){
		user_perssion = perssion;
	}
	
	public static int getUserPerssion(){
		return user_perssion;
	}
	
	/**
	 * Each builder starts from the normal bit, so every built mask includes 0x01. For example,
	 * interact plus thumbnail builds 0x01|0x02|0x08 = 11.
	 */
	public static class PerssionBuilder{
		int perssion = USER_NORMAL_PERSSIONS;
		
		public PerssionBuilder addInteractPerssion(){
			perssion |= USER_INTERACT_PERSSION;
			return this;
		}
		
		public PerssionBuilder addResourcePerssion(){
			perssion |= USER_RESOURCE_PERSSION;
			return this;
		}
		
		public PerssionBuilder addThumbnailPerssion(){
			perssion |= USER_THUMBNAIL_PERSSION;
			return this;
		}
		
		public PerssionBuilder addAllPerssion(){
			perssion |= USER_ALL_PERSSIONS;
			return this;
		}
		
		public int builder(){
			return perssion;
		}
	}
}
