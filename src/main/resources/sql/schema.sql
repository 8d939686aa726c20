-- PMIS 表结构(PostgreSQL)
create table if not exists puser (
  mainid int primary key,
  account varchar(100),
  username varchar(100),
  email varchar(200),
  mobilephone varchar(50),
  officephone varchar(50),
  gender int,
  disabled int
);
-- 部门,rtxid 列由 RtxDbOperator 在需要时添加
create table if not exists orgnization (
  mainid int primary key,
  name varchar(200)
);
-- 组织树:nodetype 4 为部门,6 为用户;nodeptr 指向 orgnization.mainid 或 puser.mainid
create table if not exists vorgtree (
  mainid int primary key,
  parentid int,
  nodetype int,
  nodename varchar(200),
  nodeptr int,
  orderid int
);
-- DbBase.getUniqueId 的计数器
create table if not exists common_unique_id (
  name varchar(100) primary key,
  id int not null
);
