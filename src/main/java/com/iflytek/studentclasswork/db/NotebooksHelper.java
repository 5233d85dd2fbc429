/*
 * Stores and queries NotebookInfo answer records through LitePal, keyed by answer id. save is an
 * upsert built on update, which finds the existing row with findByAnswerId and rewrites it by its
 * id. deleteByAnswerId also goes through findByAnswerId. The Desc queries order by mcreatetime
 * descending, newest first.
 */
package com.iflytek.studentclasswork.db;

import com.iflytek.studentclasswork.model.NotebookInfo;

import java.util.List;

import org.litepal.crud.DataSupport;

public class NotebooksHelper {

    /**
     * 根据AnswerID查询答题历史记录
     * @param answerid
     * @return
     */
    public static NotebookInfo findByAnswerId(String answerid){
        // When several rows share an answer id, only the first one returned is used, so update and
        // delete touch just that row; no match gives null.
        List<NotebookInfo> hisList = NotebookInfo.where("manswerid = ?", answerid).find(NotebookInfo.class);
        if(hisList != null && hisList.size() != 0)
            return hisList.get(0);
        else
            return null;
    }

    /**
     * 保存答题历史记录
     * @param notebookInfo
     * @return
     */
    public static boolean save(NotebookInfo notebookInfo){
        // Null is rejected; any other argument returns true, whether the row was updated or
        // inserted.
        if(notebookInfo == null){
            return false;
        }
        // 先执行update操作,如果失败再执行save操作
        if(!update(notebookInfo))
        {
            // Reached when no row has this answer id or the update changed no rows.
            notebookInfo.save();
        }

        return true;
    }

    /**
     * 更新答题历史纪录
     * @param notebookInfo
     * @return
     */
    public static boolean update(NotebookInfo notebookInfo){
        boolean result = false;
        if(notebookInfo == null){
            return result;
        }
        NotebookInfo oldNotebookInfo = findByAnswerId(notebookInfo.getmAnswerid());
        if(oldNotebookInfo != null){
            // Writes this object's values into the row with the old record's id; the result is
            // true only if at least one row changed.
            int rowsAffected =  notebookInfo.update(oldNotebookInfo.getId());
            if(rowsAffected > 0){
                result = true;
            }
        }
        return result;
    }

    /**
     * 查询所有答题历史记录
     * @return
     */
    public static List<NotebookInfo> findAll(){
        List<NotebookInfo> notebookInfoList = DataSupport.findAll(NotebookInfo.class);
        return notebookInfoList;
    }

    public static List<NotebookInfo> findAllDesc() {
        List<NotebookInfo> notebookInfoList = DataSupport.order("mcreatetime desc").find(NotebookInfo.class);
        return notebookInfoList ;
    }

    /**
     * 根据AnswerID删除答题历史记录
     * @param answerid
     */
    public static void deleteByAnswerId(String answerid){
        NotebookInfo hisResultModel = findByAnswerId(answerid);
        if(hisResultModel != null){
            // An answer id with no matching row makes this a no-op.
            hisResultModel.delete();
        }
    }

    public static List<NotebookInfo> findByBankName(String bankname){
        List<NotebookInfo> hisList = NotebookInfo.where("mbankname = ?", bankname).find(NotebookInfo.class);
        return hisList;
    }

    public static List<NotebookInfo> findByBankNameDesc(String bankname) {
        List<NotebookInfo> hisList = DataSupport.order("mcreatetime desc").
                where("mbankname = ?", bankname).find(NotebookInfo.class);
        return hisList;
    }

}
