-- Tables of the UWS stand-in server (StandInServer.java), one per table that the client names.
CREATE TABLE "unybiz.contacts.contacts" (
  "id" VARCHAR PRIMARY KEY, "_date" BIGINT DEFAULT 0, "flag" INT DEFAULT 0,
  "name" VARCHAR DEFAULT '', "salutation" VARCHAR DEFAULT '', "jobtitle" VARCHAR DEFAULT '',
  "owner" VARCHAR DEFAULT '', "email" VARCHAR DEFAULT '', "email2" VARCHAR DEFAULT '',
  "mobile" VARCHAR DEFAULT '', "phone" VARCHAR DEFAULT '', "phone2" VARCHAR DEFAULT '',
  "fax" VARCHAR DEFAULT '', "skypename" VARCHAR DEFAULT '', "note" VARCHAR DEFAULT '',
  "webpage" VARCHAR DEFAULT '', "street" VARCHAR DEFAULT '', "zipcode" VARCHAR DEFAULT '',
  "city" VARCHAR DEFAULT '', "state" VARCHAR DEFAULT '', "country" VARCHAR DEFAULT '',
  "mapurl" VARCHAR DEFAULT '', "groupid" VARCHAR DEFAULT '', "regionid" VARCHAR DEFAULT '',
  "companyid" VARCHAR DEFAULT '', "custom" VARCHAR DEFAULT '');

CREATE TABLE "jobs.jobs" (
  "id" VARCHAR PRIMARY KEY, "_date" BIGINT DEFAULT 0, "flag" INT DEFAULT 0,
  "name" VARCHAR DEFAULT '', "note" VARCHAR DEFAULT '', "owner" VARCHAR DEFAULT '',
  "status" INT DEFAULT 0, "duedate" BIGINT DEFAULT 0, "priority" INT DEFAULT 0,
  "duration" INT DEFAULT 0, "street" VARCHAR DEFAULT '', "zipcode" VARCHAR DEFAULT '',
  "city" VARCHAR DEFAULT '', "state" VARCHAR DEFAULT '', "country" VARCHAR DEFAULT '',
  "geo" VARCHAR DEFAULT '', "contactid" VARCHAR DEFAULT '', "companyid" VARCHAR DEFAULT '',
  "checkin" BIGINT DEFAULT 0, "checkout" BIGINT DEFAULT 0, "checkoutgeo" VARCHAR DEFAULT '',
  "checkoutnote" VARCHAR DEFAULT '', "actualduration" INT DEFAULT 0, "custom" VARCHAR DEFAULT '');

CREATE TABLE "unybiz.forms.forms" (
  "id" VARCHAR PRIMARY KEY, "_date" BIGINT DEFAULT 0, "flag" INT DEFAULT 0,
  "name" VARCHAR DEFAULT '', "owner" VARCHAR DEFAULT '', "date" BIGINT DEFAULT 0,
  "status" INT DEFAULT 0, "geo" VARCHAR DEFAULT '', "address" VARCHAR DEFAULT '',
  "templateid" VARCHAR DEFAULT '', "linkedtable" VARCHAR DEFAULT '', "linkedrecid" VARCHAR DEFAULT '',
  "value" VARCHAR DEFAULT '{}');

CREATE TABLE "unybiz.forms.templates" (
  "id" VARCHAR PRIMARY KEY, "_date" BIGINT DEFAULT 0, "flag" INT DEFAULT 0,
  "name" VARCHAR DEFAULT '', "owner" VARCHAR DEFAULT '', "linkedtable" VARCHAR DEFAULT '',
  "groupid" VARCHAR DEFAULT '', "prefix" VARCHAR DEFAULT '', "logoid" VARCHAR DEFAULT '',
  "onsubmit" VARCHAR DEFAULT '', "counter" INT DEFAULT 0, "favorite" INT DEFAULT 0,
  "punch" INT DEFAULT 0);

CREATE TABLE "unybiz.forms.fields" (
  "id" VARCHAR PRIMARY KEY, "_date" BIGINT DEFAULT 0, "flag" INT DEFAULT 0,
  "formid" VARCHAR DEFAULT '', "name" VARCHAR DEFAULT '', "label" VARCHAR DEFAULT '',
  "type" VARCHAR DEFAULT '', "seloptions" VARCHAR DEFAULT '', "value" VARCHAR DEFAULT '',
  "rank" INT DEFAULT 0);

CREATE TABLE "system.user.files" (
  "id" VARCHAR PRIMARY KEY, "_date" BIGINT DEFAULT 0, "flag" INT DEFAULT 0,
  "name" VARCHAR DEFAULT '', "mime" VARCHAR DEFAULT '', "owner" VARCHAR DEFAULT '',
  "size" BIGINT DEFAULT 0, "date" BIGINT DEFAULT 0, "linkedtable" VARCHAR DEFAULT '',
  "linkedrecid" VARCHAR DEFAULT '', "content" CLOB DEFAULT '');
