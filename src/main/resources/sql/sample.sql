-- 示例组织:节点 4 下两个部门(测试组在研发部内),三个用户(王五已停用),系统用户 sa 为 puser 1
delete from vorgtree;
delete from orgnization;
delete from puser;
insert into puser values (1, 'sa', '系统管理员', 'sa@example.com', '', '', 0, 0);
insert into puser values (2, 'u2138', '张三', 'zhangsan@example.com', '13800000001', '0571-1001', 0, 0);
insert into puser values (3, 'lisi', '李四', 'lisi@example.com', '13800000002', '0571-1002', 1, 0);
insert into puser values (4, 'wangwu', '王五', 'wangwu@example.com', '13800000003', '0571-1003', 0, 1);
insert into orgnization(mainid, name) values (1, '星河信息');
insert into orgnization(mainid, name) values (2, '研发部');
insert into orgnization(mainid, name) values (3, '测试组');
insert into vorgtree values (2, 0, 2, '星河集团', 0, 1);
insert into vorgtree values (4, 2, 4, '星河信息', 1, 1);
insert into vorgtree values (10, 4, 4, '研发部', 2, 1);
insert into vorgtree values (11, 10, 4, '测试组', 3, 1);
insert into vorgtree values (20, 10, 6, '张三', 2, 1);
insert into vorgtree values (21, 11, 6, '李四', 3, 1);
insert into vorgtree values (22, 11, 6, '王五', 4, 2);
