INSERT INTO part (num, description) VALUES ('M100', 'Steel frame'), ('M200', 'Motor assembly');
