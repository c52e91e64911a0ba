-- Tables that RightsDaoIml queries (MariaDB / MySQL).
CREATE TABLE IF NOT EXISTS app_rights (
    appkey      BIGINT       NOT NULL,
    api_name    VARCHAR(255) NOT NULL,
    status      INT          NOT NULL DEFAULT 0,
    app_id      BIGINT       NOT NULL DEFAULT 0,
    arguments   TEXT,
    expire_time DATE,
    uid_limit   BIGINT       NOT NULL DEFAULT -1,
    created_at  DATETIME     NOT NULL,
    PRIMARY KEY (appkey, api_name)
);

CREATE TABLE IF NOT EXISTS app_uid (
    uid        BIGINT       NOT NULL,
    appkey     BIGINT       NOT NULL,
    api_name   VARCHAR(255) NOT NULL,
    created_at DATETIME     NOT NULL,
    KEY (appkey, api_name)
);
