package com.iflytek.mcv.app.view.data;

import android.content.Context;
import android.widget.GridView;

/**
 * @ClassName: IMaterialLoader
 * @Description: 用于创建导入文件显示列表和初始化导入文件, 所有和材料列表显示相关内容置于该类中
 */
public interface IMaterialLoader{
       /**
        * @Title getType
        * @Description 返回当前材料项类型: doc, pdf, h5, video...
        */
       int getType();
       
       /**
        * @Title load
        * @Description 
        * @param gridView gridView
        */
       void load(Context context, GridView gridView);
          
       /**
        * @Title search
        * @Description 根据名称查询导入文件
        * @param name  导入文件名
        */
       void search(String name);
       
       /**
        * @Title delete
        * @Description 删除导入文件
        * @param fileIds 导入文件标识串，例如： 'filename1' ,'filename2'
        */
       void delete(String fileIds);  
}
