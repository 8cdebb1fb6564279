INSERT INTO part (num, description) VALUES ('R100', 'Coffee mug'), ('R200', 'Gift card');
