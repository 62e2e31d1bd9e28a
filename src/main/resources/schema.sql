create table if not exists item (id int primary key, name varchar(50), amount decimal(10, 2))
