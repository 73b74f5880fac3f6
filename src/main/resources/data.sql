-- Seed data: the roles, the resources of the web services with their five levels, and the grants
MERGE INTO PAC_ROLE KEY(ID) VALUES ('pac-admin', 'Application Center Administrator', TRUE, TRUE, TRUE),
	('cluster-admin', 'Cluster Administrator', TRUE, TRUE, FALSE), ('report-admin', 'Report Administrator', TRUE, TRUE, FALSE),
	('normal-user', 'Normal User', TRUE, TRUE, FALSE);
MERGE INTO PAC_RESOURCE_GROUP KEY(ID) VALUES ('web-services', 'Web Services');
MERGE INTO PAC_RESOURCE KEY(ID) VALUES ('lsf-conf', 'All LSF Configuration', 'web-services'), ('ha-conf', 'All HA Configuration', 'web-services'), ('hosts', 'All Hosts', 'web-services');
MERGE INTO PAC_RESOURCE_PERMISSION KEY(ID) VALUES ('lsf-conf-0', 'lsf-conf', 0, FALSE), ('lsf-conf-1', 'lsf-conf', 1, TRUE), ('lsf-conf-3', 'lsf-conf', 3, FALSE), ('lsf-conf-5', 'lsf-conf', 5, FALSE), ('lsf-conf-7', 'lsf-conf', 7, FALSE);
MERGE INTO PAC_ROLE_PERMISSION KEY(ID) VALUES ('pac-admin-lsf-conf', 'pac-admin', 'lsf-conf-7'), ('cluster-admin-lsf-conf', 'cluster-admin', 'lsf-conf-7'), ('normal-user-lsf-conf', 'normal-user', 'lsf-conf-1');
MERGE INTO PAC_RESOURCE_PERMISSION KEY(ID) VALUES ('ha-conf-0', 'ha-conf', 0, FALSE), ('ha-conf-1', 'ha-conf', 1, TRUE), ('ha-conf-3', 'ha-conf', 3, FALSE), ('ha-conf-5', 'ha-conf', 5, FALSE), ('ha-conf-7', 'ha-conf', 7, FALSE);
MERGE INTO PAC_ROLE_PERMISSION KEY(ID) VALUES ('pac-admin-ha-conf', 'pac-admin', 'ha-conf-7'), ('cluster-admin-ha-conf', 'cluster-admin', 'ha-conf-7'), ('normal-user-ha-conf', 'normal-user', 'ha-conf-1');
MERGE INTO PAC_RESOURCE_PERMISSION KEY(ID) VALUES ('hosts-0', 'hosts', 0, FALSE), ('hosts-1', 'hosts', 1, TRUE), ('hosts-3', 'hosts', 3, FALSE), ('hosts-5', 'hosts', 5, FALSE), ('hosts-7', 'hosts', 7, FALSE);
MERGE INTO PAC_ROLE_PERMISSION KEY(ID) VALUES ('pac-admin-hosts', 'pac-admin', 'hosts-7'), ('cluster-admin-hosts', 'cluster-admin', 'hosts-7'), ('normal-user-hosts', 'normal-user', 'hosts-1');
MERGE INTO PWS_CONFIG KEY(NAME) VALUES ('PWS_LIM_RECONFIG_TIME', '30');
-- the LSF configuration load/apply lock, released at every start
MERGE INTO PWS_CONFIG KEY(NAME) VALUES ('PWS_LSF_IN_PROGRESS', 'N');
-- the HA load/apply lock, released at every start
MERGE INTO PWS_CONFIG KEY(NAME) VALUES ('PWS_HA_IN_PROGRESS', 'N');
