/*
 * Rebuilds the whole RTX organization from the local org tree. RtxSysInfo clears all RTX
 * departments and users, walks the vorgtree view recursively from a configured root, adds each
 * department and enabled user, and finally adds the system user. Queries go through the inherited
 * DbBase methods, and the Rtx implementation comes from RtxFactory. Every add records its result
 * message in successMsg or errorMsg, which accumulate for the life of the instance and are
 * returned together by RtxSysInfo.
 */
package hz.integration.devin.rtx;

import hz.integration.devin.rtx.bean.RetMsg;
import hz.integration.devin.rtx.bean.RtxDept;
import hz.integration.devin.rtx.bean.RtxUser;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.quavanex.db.DbBase;
import net.quavanex.db.DbMapUtil;
import net.quavanex.util.cfg.HzConfig;

public class RtxSys extends DbBase {
    private Rtx rtx = RtxFactory.getRtx();
    
    /**
     * These lists are never cleared, so a second RtxSysInfo call on the same instance also returns
     * the first run's messages.
     */
    private List<String> successMsg = new LinkedList<String>();
    private List<String> errorMsg = new LinkedList<String>();
    
    
    /**
     * The root is org node 4, or node 2 when rtxsysc.companyname is "0"; the setting defaults to
     * "1". Top-level departments get RTX parent 0. The result of dropAllDeptAndUser is not
     * checked. The returned list holds successes first, then errors.
     */
    public List<String> RtxSysInfo() {
        try {
            rtx.dropAllDeptAndUser();
            String rtxsyscCompanyName = HzConfig.getValue(null, "rtxsysc.companyname", "1");
            if (!rtxsyscCompanyName.equals("0")) {
                RtxSysDept(4, 0);
            } else {
                RtxSysDept(2, 0);
            }
            //增加系统用户
            addSysUser();
    
        } catch (SQLException sqle) {
            errorMsg.add(sqle.getLocalizedMessage());
            sqle.printStackTrace();
        }
        
        List<String> ret = new LinkedList<String>();
        ret.addAll(successMsg);
        ret.addAll(errorMsg);
        return ret;
    }
    
    /**
     * An empty row gives a bean with mainId 0, nodeType 0 and parent 2. nodeptr 1 makes getUser
     * look up puser mainid 1 and place that user in RTX department "2".
     */
    private void addSysUser(){
        Map<String, Object> userData = new HashMap<String, Object>();
        ChildBean childBean = new ChildBean(userData, 2);
        childBean.setNodeptr(1);
        addUser(childBean);
    }
    
    /**
     * Looks up the node by mainId and replaces its parent before adding it. Returns false when no
     * node matches or the query fails.
     */
    public boolean addDept(int mainId,int parentId){
        try {
            ChildBean bean = getDept(mainId);
            if (bean == null) {
                return false;
            }
            bean.setParentId(parentId);
            return addDept(bean);
        } catch ( SQLException sqle ) {
            return false;
        }
    }
    
    /**
     * getChild orders by nodetype, so departments (type 4) come before users (type 6) under each
     * parent; other types are skipped. The recursion passes the department's mainId as the next
     * org parent and its nodeptr as the next RTX parent. Example: a department with mainId 10 and
     * nodeptr 3 becomes RTX department 3, and its children, found by parentId 10, get RTX parent
     * 3.
     */
    private void RtxSysDept(int parentId,int rtxParentId) throws SQLException{
        List<ChildBean> childs = getChild(parentId,rtxParentId);
        Iterator<ChildBean> it = childs.iterator();
        while (it.hasNext()) {
            ChildBean bean = it.next();
            if (bean.nodeType == 4) {
                // 当前处理的为 部门
                addDept(bean);
                RtxSysDept(bean.mainId, bean.nodeptr);
            } else if (bean.nodeType == 6) {
                // 处理用户
                addUser(bean);
            }
        }
    }
    
    /**
     * The department and its children are deleted before it is added, and the result of that
     * delete is not checked. Only the add result is recorded and returned.
     */
    private boolean addDept(ChildBean bean) {
        RtxDept dept = new RtxDept();
        dept.setDeptId(String.valueOf(bean.getNodeptr()));
        dept.setParentDeptId(bean.getParentId() + "");
        dept.setDeptName(bean.getNodeName());
        // 先删除该部门及其子部门
        rtx.deleteRtxDept(dept, true);
        RetMsg ret = rtx.addRtxDept(dept);
        if(ret.isSuccess()){
            successMsg.add(ret.getMsg());
        }else {
            errorMsg.add(ret.getMsg());
        }
        return ret.isSuccess();
    }
    
    /**
     * A null from getUser returns false without recording a message. SetUserSimpleInfo runs only
     * after a successful add, and its result is ignored.
     */
    private boolean addUser(ChildBean childBean){
        RtxUser ru = getUser(childBean);
        if (ru == null) {
            // 数据库中不存在该用户信息
            return false;
        }
        RetMsg ret = rtx.addRtxUser(ru);
        if(ret.isSuccess()){
            successMsg.add(ret.getMsg());
            // 设置用户基本信息
            rtx.SetUserSimpleInfo(ru);
        }else{
            errorMsg.add(ret.getMsg());
        }
        return ret.isSuccess();
    }
    
    
    
    private RtxUser getUser(ChildBean childBean) {
        String sql = "select puser.account,puser.username,puser.mainid,puser.email,puser.mobilephone,puser.officephone,puser.gender "
                + "from puser where mainid = ? and (disabled = 0 or disabled  is null)";
        // For user nodes, nodeptr is used as the puser mainid. Rows match only when disabled is 0
        // or null.
        Object[] args = { childBean.getNodeptr() };
        
        try {
            List<Map<String, Object>> users = doQuery(sql, args);
            RtxUser ru = new RtxUser();
            // 设置部门号
            ru.setDeptId(childBean.getParentId() + "");
            
            if (users.size() <= 0) {
                return null;
            }
            
            Map<String, Object> row = users.get(0);
            String account = DbMapUtil.getValue(row, "account", "");
            if (account.length() == 0) {
                // 用户名不存在不进行注册
                return null;
            } else {
                ru.setLoginName(account);
            }
            
            // Only the account "sa" gets the fixed display name instead of its stored username.
            if (account.equals("sa")) {
                // 系统用户设为特定的显示信息
                ru.setUserName("系统用户,勿删!");
            } else {
                String username = DbMapUtil.getValue(row, "username", "");
                ru.setUserName(username);
            }
            String email = DbMapUtil.getValue(row, "email", "");
            ru.setEmail(email);
            
            String mobilephone = DbMapUtil.getValue(row, "mobilephone", "");
            ru.setMobile(mobilephone);
            
            String officephone = DbMapUtil.getValue(row, "officephone", "");
            ru.setPhone(officephone);
            
            // 性别取值与 rtx 中相反
            int gender = DbMapUtil.getValue(row, "gender", 0);
            // Gender is inverted: 0 becomes 1, and any other value becomes 0.
            if (gender == 0) {
                gender = 1;
            } else {
                gender = 0;
            }
            ru.setGender(String.valueOf(gender));
            
            return ru;
        } catch (SQLException e) {
            errorMsg.add(e.getLocalizedMessage());
            e.printStackTrace();
            return null;
        }
    }
    /**
     * The parentId argument is the node's own mainId, and it also becomes the bean's parentId
     * until addDept(int,int) overrides it. Only the first matching row is used.
     */
    private ChildBean getDept(int parentId) throws SQLException {
        String sql = "select  mainId, NodeType, nodename, nodeptr from vorgtree   where  mainId = ?";
        Object[] arg = { parentId };
        
        List<Map<String, Object>> childs = doQuery(sql, arg);
        
        List<ChildBean> cs = new ArrayList<ChildBean>(childs.size());
        Iterator<Map<String, Object>> it = childs.iterator();
        while (it.hasNext()) {
            Map<String, Object> row = it.next();
            ChildBean cb = new ChildBean(row, parentId);
            cs.add(cb);
        }
        
        if (cs.size() > 0) {
            return cs.get(0);
        }
        
        return null;
        
    }
    private List<ChildBean> getChild(int parentId,int rtxParentId) throws SQLException {
        String sql = "select  mainId, NodeType, nodename, nodeptr from vorgtree   where parentId = ? order by nodetype asc ,orderid asc,mainid asc";
        Object[] arg = { parentId };
        
        List<Map<String, Object>> childs = doQuery(sql, arg);
        
        List<ChildBean> cs = new ArrayList<ChildBean>(childs.size());
        Iterator<Map<String, Object>> it = childs.iterator();
        while (it.hasNext()) {
            Map<String, Object> row = it.next();
            ChildBean cb = new ChildBean(row, rtxParentId);
            cs.add(cb);
        }
        
        return cs;
    }	
    
    /**
     * One vorgtree row plus the RTX parent id it is attached to. RtxSysDept reads its fields
     * directly.
     */
    class ChildBean {
        private int mainId;
        private int nodeType;
        private String nodeName;
        private int nodeptr;
        private int parentId;
        /**
         * Missing columns default to 0 or "". The parentId argument is the RTX parent, not a
         * column of the row.
         */
        public ChildBean(Map<String, Object> row, int parentId) {
            int mainId = DbMapUtil.getValue(row, "mainId", 0);
            setMainId(mainId);
            int nodetype = DbMapUtil.getValue(row, "NodeType", 0);
            setNodeType(nodetype);
            
            String nodeName = DbMapUtil.getValue(row, "nodeName", "");
            setNodeName(nodeName);
            
            int nodeptr = DbMapUtil.getValue(row, "nodeptr", 0);
            setNodeptr(nodeptr);
            this.parentId = parentId;
        }
        public int getMainId() {
            return mainId;
        }
        
        public void setMainId(int mainId) {
            this.mainId = mainId;
        }
        
        public int getNodeType() {
            return nodeType;
        }
        
        public void setNodeType(int nodeType) {
            this.nodeType = nodeType;
        }
        
        public String getNodeName() {
            return nodeName;
        }
        
        public void setNodeName(String nodeName) {
            this.nodeName = nodeName;
        }
        
        public int getNodeptr() {
            return nodeptr;
        }
        
        public void setNodeptr(int nodeptr) {
            this.nodeptr = nodeptr;
        }
        
        public int getParentId() {
            return parentId;
        }
        
        public void setParentId(int parentId) {
            this.parentId = parentId;
        }
    }

    /**
     * Runs one full synchronization and discards the returned messages.
     */
    public static void main(String[] args) {
        RtxSys rtxSys = new RtxSys();
        rtxSys.RtxSysInfo();
    }
}
